package app.chat.action;

import app.renbero.shared.lan.LanChatProtocolKt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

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
            if (payload.length == 2 && payload[0] == 2) {
                return new ChatPollVoteAction(new PollOptionIndex(payload[1] & 0xFF));
            }
            if (payload.length < 12 || payload[0] != 1) return null;
            int[] position = {1};
            long closesAtMs = 0L;
            for (int i = 0; i < 8; i++) closesAtMs = (closesAtMs << 8) | (payload[position[0]++] & 0xFF);
            if (closesAtMs < 0L) return null;
            String question = readText(payload, position);
            int count = payload[position[0]++] & 0xFF;
            if (question == null || question.trim().isEmpty() || count < 2 || count > MAX_POLL_OPTIONS) return null;
            ArrayList<String> options = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String option = readText(payload, position);
                // Options are distinct and not blank, as the poll editor makes them.
                if (option == null || option.trim().isEmpty()) return null;
                for (String other : options) if (other.trim().equals(option.trim())) return null;
                options.add(option);
            }
            return position[0] == payload.length ? new ChatPollCreateAction(new ChatPollCreate(closesAtMs, question, options)) : null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static String readText(byte[] bytes, int[] position) {
        int length = ((bytes[position[0]] & 0xFF) << 8) | (bytes[position[0] + 1] & 0xFF);
        int start = position[0] + 2;
        if (length == 0 || start + length > bytes.length) return null;
        position[0] = start + length;
        String text = new String(bytes, start, length, StandardCharsets.UTF_8);
        return java.util.Arrays.equals(text.getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOfRange(bytes, start, start + length)) ? text : null;
    }

    /**
     * A message record as one line of JSON: the timeline sync payload. Absent optional fields are
     * left out, so a record parsed back equals the one encoded.
     */
    public static String encodeRecord(ChatMessageRecord record) {
        try {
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
            throw new IllegalArgumentException("message record can't be encoded", e);
        }
    }

    /** The record of {@link #encodeRecord}, or null when the text is not one. */
    public static ChatMessageRecord parseRecord(String text) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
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
}
