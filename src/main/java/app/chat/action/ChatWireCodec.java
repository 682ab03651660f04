package app.chat.action;

import app.renbero.shared.lan.LanChatProtocolKt;

import java.nio.charset.StandardCharsets;
import app.renbero.shared.chat.ChatActionKind;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wire forms the chat actions carry. A poll payload is either a poll being created
 * (byte 1, the close time as 8 bytes big-endian, 0 for never, the question and then a count byte
 * and the options, each text a u16 big-endian length and UTF-8) or a vote (byte 2, the option
 * index as one byte). Target message ids are the 16-byte transport ids of the LAN chat protocol.
 */
public abstract class ChatWireCodec {
    /** At most this many options in a poll, and at least two, as the poll editor allows. */
    public static final int MAX_POLL_OPTIONS = 6;

    /** The 8-byte logical message id inside a 16-byte target id, or null when it is not one. */
    public static byte[] logicalIdFromTarget(byte[] targetMessageId) {
        return LanChatProtocolKt.lanChatLogicalMessageId(targetMessageId);
    }

    /** The poll create or vote in a payload, or null when the bytes are not one exactly. */
    public static ChatPollAction decodePollPayload(byte[] payload) {
        try {
            // A vote is exactly two bytes with an unsigned index from 0 to 255. The index is not
            // checked against the options here.
            if (payload.length == 2 && payload[0] == 2) {
                return new ChatPollVoteAction(new PollOptionIndex(payload[1] & 0xFF));
            }
            // Twelve bytes cover the tag, the close time and a one-byte question. Reads past the
            // end throw IndexOutOfBoundsException, which gives null below.
            if (payload.length < 12 || payload[0] != 1) return null;
            int[] position = {1};
            long closesAtMs = 0L;
            // Big-endian: seven zero bytes followed by 0x01 give 1, and 00 … 01 00 gives 256.
            for (int i = 0; i < 8; i++) closesAtMs = (closesAtMs << 8) | (payload[position[0]++] & 0xFF);
            // A set top byte bit makes the value negative, and such times are refused.
            if (closesAtMs < 0L) return null;
            String question = readText(payload, position);
            // A payload that ends right after the question throws here and gives null.
            int count = payload[position[0]++] & 0xFF;
            if (question == null || question.trim().isEmpty() || count < 2 || count > MAX_POLL_OPTIONS) return null;
            ArrayList<String> options = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String option = readText(payload, position);
                // Options are distinct and not blank, as the poll editor makes them.
                if (option == null || option.trim().isEmpty()) return null;
                // Options compare trimmed, so "Yes" and " Yes " are duplicates. The stored option
                // keeps its untrimmed text.
                for (String other : options) if (other.trim().equals(option.trim())) return null;
                options.add(option);
            }
            // Trailing bytes after the last option void the whole payload, which leaves one byte
            // form per poll.
            return position[0] == payload.length ? new ChatPollCreateAction(new ChatPollCreate(closesAtMs, question, options)) : null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * position is a one-element cursor that is advanced in place for the caller.
     */
    private static String readText(byte[] bytes, int[] position) {
        // A u16 big-endian length, so 0x01 0x02 gives 258. Length bytes past the end throw.
        int length = ((bytes[position[0]] & 0xFF) << 8) | (bytes[position[0] + 1] & 0xFF);
        int start = position[0] + 2;
        // Empty text is refused. A refused read leaves position where it was.
        if (length == 0 || start + length > bytes.length) return null;
        position[0] = start + length;
        String text = new String(bytes, start, length, StandardCharsets.UTF_8);
        // Invalid UTF-8 decodes to replacement characters that re-encode to different bytes, so
        // such text is refused.
        return java.util.Arrays.equals(text.getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOfRange(bytes, start, start + length)) ? text : null;
    }

    /**
     * A message record as one line of JSON: the timeline sync payload. Absent optional fields are
     * left out, so a record parsed back equals the one encoded.
     */
    public static String encodeRecord(ChatMessageRecord record) {
        try {
            // putOpt leaves out a null field, and parseRecord reads an absent key back as null.
            org.json.JSONObject json = new org.json.JSONObject()
                    .put("conversationId", record.conversationId).put("localId", record.localId)
                    .put("text", record.text).put("outgoing", record.outgoing).put("timestampMs", record.timestampMs)
                    .put("verified", record.verified).put("private", record.isPrivate)
                    .put("deliveryState", record.deliveryState.name()).put("routeClass", record.routeClass.name())
                    .put("deletedForEveryone", record.deletedForEveryone)
                    .putOpt("messageId", record.messageId).putOpt("nickname", record.nickname)
                    .putOpt("fingerprintSnippet", record.fingerprintSnippet).putOpt("replyToMessageId", record.replyToMessageId)
                    .putOpt("expiresAtMs", record.expiresAtMs).putOpt("senderId", record.senderId);
            return json.toString();
        } catch (org.json.JSONException e) {
            // Rethrown unchecked so that callers need not handle JSONException.
            throw new IllegalArgumentException("message record can't be encoded", e);
        }
    }

    /** The record of {@link #encodeRecord}, or null when the text is not one. */
    public static ChatMessageRecord parseRecord(String text) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
            // Each required key must be present. An unknown enum name makes valueOf throw
            // IllegalArgumentException, which gives null.
            return new ChatMessageRecord(json.getString("conversationId"), json.getString("localId"), json.getString("text"),
                    json.getBoolean("outgoing"), json.getLong("timestampMs"), optText(json, "messageId"),
                    optText(json, "nickname"), optText(json, "fingerprintSnippet"), json.getBoolean("verified"),
                    json.getBoolean("private"), app.renbero.shared.delivery.DeliveryState.valueOf(json.getString("deliveryState")),
                    app.renbero.shared.delivery.DeliveryRouteClass.valueOf(json.getString("routeClass")),
                    optText(json, "replyToMessageId"), json.getBoolean("deletedForEveryone"),
                    json.has("expiresAtMs") ? json.getLong("expiresAtMs") : null, optText(json, "senderId"));
        } catch (org.json.JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    public static ChatMessageRecord parseMessageRecord(String text) {
        return parseRecord(text);
    }

    private static String optText(org.json.JSONObject json, String name) throws org.json.JSONException {
        return json.has(name) ? json.getString(name) : null;
    }

    /**
     * The polls of one conversation from its actions, in the order they were created: a poll is
     * its create action, known by the logical message id its target carries; votes and a close
     * name that id. A vote counts when the validator accepts it between the poll's creation and
     * its close (the creator's close action, or now); an actor's latest vote replaces the earlier
     * ones. A poll is closed by its creator's close action or once its closing time has passed.
     */
    public static List<ResolvedConversationPoll> buildPollSummaries(List<ChatAction> events, long now) {
        ArrayList<ChatAction> ordered = new ArrayList<>(events);
        // Time first, then event id hex, gives a fixed order, so the same events resolve the same
        // way whatever the input order.
        ordered.sort((first, second) -> {
            int byTime = Long.compare(first.timestampMs, second.timestampMs);
            return byTime != 0 ? byTime : hex(first.eventId).compareTo(hex(second.eventId));
        });
        LinkedHashMap<String, ChatAction> creates = new LinkedHashMap<>();
        for (ChatAction event : ordered) {
            if (event.kind != ChatActionKind.POLL_CREATE) continue;
            byte[] logicalId = logicalIdFromTarget(event.targetMessageId);
            if (logicalId != null && decodePollPayload(event.payload) instanceof ChatPollCreateAction) {
                // putIfAbsent keeps the earliest valid create for each logical id. Map order
                // follows creation time.
                creates.putIfAbsent(hex(logicalId), event);
            }
        }
        ArrayList<ResolvedConversationPoll> polls = new ArrayList<>();
        for (java.util.Map.Entry<String, ChatAction> entry : creates.entrySet()) {
            String pollId = entry.getKey();
            ChatAction create = entry.getValue();
            // The cast holds because only creates that decoded to ChatPollCreateAction were kept.
            ChatPollCreate poll = ((ChatPollCreateAction) decodePollPayload(create.payload)).value;
            String creatorHex = hex(create.actorPeerId);
            Long closedAtMs = null;
            for (ChatAction event : ordered) {
                // The earliest close by the creator at or after creation wins. Closes by others,
                // or dated earlier, are ignored.
                if (event.kind == ChatActionKind.POLL_CLOSE && targets(event, pollId)
                        && hex(event.actorPeerId).equals(creatorHex) && event.timestampMs >= create.timestampMs) {
                    closedAtMs = event.timestampMs;
                    break;
                }
            }
            ChatPollVoteValidator validator = new ChatPollVoteValidator(
                    create.timestampMs, closedAtMs != null ? closedAtMs : now, poll);
            LinkedHashMap<String, Integer> selectionByActor = new LinkedHashMap<>();
            for (ChatAction event : ordered) {
                if (event.kind != ChatActionKind.POLL_VOTE || !targets(event, pollId)) continue;
                ChatPollAction vote = decodePollPayload(event.payload);
                if (!(vote instanceof ChatPollVoteAction)) continue;
                VerifiedChatPollVote verified = new VerifiedChatPollVote(((ChatPollVoteAction) vote).vote.optionIndex,
                        event.timestampMs, hex(event.actorPeerId), hex(event.eventId));
                if (Boolean.TRUE.equals(validator.invoke(verified))) {
                    // Removing first moves the actor to the end, so map order follows each actor's
                    // latest accepted vote.
                    selectionByActor.remove(verified.actorPeerIdHex);
                    selectionByActor.put(verified.actorPeerIdHex, verified.optionIndex);
                }
            }
            ArrayList<Integer> counts = new ArrayList<>();
            // There is one count per option, zeros included. Votes for indices beyond the options
            // add to no count.
            for (int option = 0; option < poll.options.size(); option++) {
                int count = 0;
                for (int selected : selectionByActor.values()) if (selected == option) count++;
                counts.add(count);
            }
            // closesAtMs 0 never closes by time. At exactly closesAtMs the poll is still open.
            boolean closed = closedAtMs != null || (poll.closesAtMs != 0L && now > poll.closesAtMs);
            polls.add(new ResolvedConversationPoll(pollId, creatorHex, create.timestampMs, poll.question,
                    new ArrayList<>(poll.options), counts, selectionByActor, closed));
        }
        return polls;
    }

    private static boolean targets(ChatAction event, String pollId) {
        byte[] logicalId = logicalIdFromTarget(event.targetMessageId);
        return logicalId != null && hex(logicalId).equals(pollId);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // %02x prints a signed byte unsigned, so -1 gives "ff", and every byte gives two lowercase
        // digits.
        for (byte b : bytes) builder.append(String.format("%02x", b));
        return builder.toString();
    }
}
