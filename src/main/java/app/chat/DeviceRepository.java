/*
 * Keeps a list of signed chat action events, capped at 2000, each tied to a lowercase 16-hex peer
 * id. The list is loaded from a SecureBlobStore and persisted back to it as one "peer:base64url"
 * line per event. An encoding is accepted only if decoding it and re-encoding it with
 * ChatActionCodec.encodeSigned gives the same bytes, both on load and in addEntry. Queries first
 * pick one conversation with isSameConversation, then order its events by timestamp and then by
 * hex event id, and replay them. The instance lock guards entries; the static helpers lock on the
 * same repository, and revision rises after each stored event.
 */
package app.chat;

import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;
import app.chat.action.ChatWireCodec;

import app.renbero.dedup.SecureBlobStore;

import app.renbero.shared.chat.ChatActionKind;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Per-device chat repository: stores signed peer-to-peer chat action events
 * as wire blobs and resolves them onto rendered messages.
 */
public final class DeviceRepository {
    /**
     * Peer ids are exactly 16 hex characters; callers lowercase before matching, so uppercase
     * input is accepted but always handled and stored in lowercase.
     */
    public static final Pattern PEER_ID_PATTERN = Pattern.compile("[0-9a-f]{16}");
    /**
     * A 16-hex message id is used directly as a reaction key, while a 32-hex id is treated as a
     * target id and reduced through ChatWireCodec.logicalIdFromTarget.
     */
    public static final Pattern SHORT_ID_PATTERN = Pattern.compile("[0-9a-f]{16}");
    public static final Pattern FULL_ID_PATTERN = Pattern.compile("[0-9a-f]{32}");

    /**
     * The URL-safe alphabet without padding is what each stored line carries after the first ':',
     * and the matching URL decoder reads it back on load.
     */
    public static final Base64.Encoder BASE64_ENCODER = Base64.getUrlEncoder().withoutPadding();
    public static final Base64.Decoder BASE64_DECODER = Base64.getUrlDecoder();

    public final SecureBlobStore store;
    /**
     * In-memory copy of the persisted events in stored order, at most 2000 long, read and changed
     * only while holding this instance's lock.
     */
    public final ArrayList<StoredEvent> entries;
    /**
     * Starts at 0 and rises by one per successful addEntry, so observers of revisionFlow can
     * re-query after each stored event.
     */
    public final MutableStateFlow<Long> revision;
    public final StateFlow<Long> revisionFlow;

    /**
     * Loads up to 2000 persisted events, keeping only those whose signed
     * encoding verifies again.
     */
    public DeviceRepository(final SecureBlobStore store) {
        this.store = store;
        // Each line is parsed as peer:base64. A bad peer id, undecodable base64, an undecodable
        // action or a non-canonical encoding drops only that line instead of failing the whole
        // load.
        this.entries = store.read()
            .lines()
            .map(line -> {
                // A separator index of 0 or less rejects lines without ':' and lines that start
                // with it, which would give an empty peer.
                final int separator = line.indexOf(':');
                if (separator <= 0) return null;
                final String peer = normalizePeerHex(line.substring(0, separator));
                if (peer == null) return null;
                final byte[] encoded;
                try {
                    encoded = BASE64_DECODER.decode(line.substring(separator + 1));
                } catch (final RuntimeException e) {
                    return null;
                }
                final ChatAction event = ChatActionCodec.decode(encoded);
                if (event == null) return null;
                // Re-encoding must reproduce the stored bytes exactly; an exception from
                // encodeSigned is treated the same as a mismatch.
                try {
                    if (
                        !Arrays.equals(
                            ChatActionCodec.encodeSigned(event),
                            encoded
                        )
                    ) return null;
                } catch (final Throwable t) {
                    return null;
                }
                return new StoredEvent(peer, encoded, event);
            })
            .filter(Objects::nonNull)
            .limit(2000)
            .collect(Collectors.toCollection(ArrayList::new));
        this.revision = StateFlowKt.MutableStateFlow(0L);
        this.revisionFlow = FlowKt.asStateFlow(this.revision);
    }

    /**
     * Whether the latest event of the local peer for this emoji on the given
     * message sets the reaction.
     */
    public static boolean hasReaction(
        final DeviceRepository repository,
        final String peerHex,
        final String localPeerHex,
        final String messageIdHex,
        final String emoji
    ) {
        synchronized (repository) {
            // An unusable message id normalizes to "" and so falls through to the false result at
            // the end.
            final String messageKey = normalizeReactionKey(messageIdHex);
            if (messageKey.length() != 0) {
                final String normalizedPeerHex = normalizePeerHex(peerHex);
                if (normalizedPeerHex == null) return false;

                final String normalizedLocalPeerHex = normalizePeerHex(localPeerHex);
                if (normalizedLocalPeerHex == null) return false;

                // The local peer is the actor.
                final String actorHex = normalizePeerHex(localPeerHex);
                if (actorHex == null) return false;

                final ArrayList<StoredEvent> matching = new ArrayList<>();
                for (final StoredEvent entry : repository.entries) {
                    final ChatAction event = entry.event;
                    // Keeps only events in this conversation that target the same logical message,
                    // were made by the local peer and carry exactly this emoji as their UTF-8
                    // payload.
                    if (!isSameConversation(event, normalizedPeerHex, normalizedLocalPeerHex)) continue;
                    final byte[] target = ChatWireCodec.logicalIdFromTarget(event.targetMessageId);
                    if (target == null || !toHex(target).equals(messageKey)) continue;
                    if (!toHex(event.actorPeerId).equals(actorHex)) continue;
                    if (
                        event.payload == null ||
                        !emoji.equals(new String(event.payload, StandardCharsets.UTF_8))
                    ) continue;
                    matching.add(entry);
                }
                // Sorts by timestamp, then by hex event id, so events with equal timestamps still
                // come out in a fixed order.
                matching.sort((first, second) -> {
                    final int byTime = Long.compare(first.event.timestampMs, second.event.timestampMs);
                    return byTime != 0
                        ? byTime
                        : toHex(first.event.eventId).compareTo(toHex(second.event.eventId));
                });

                boolean reacted = false;
                // Only the last event after sorting decides. For example, a REACTION_SET at t=5
                // followed by another kind at t=9 gives false, and no matching events also gives
                // false.
                for (final StoredEvent entry : matching) {
                    reacted = entry.event.kind == ChatActionKind.REACTION_SET;
                }
                return reacted;
            }
        }
        return false;
    }

    /**
     * Returns the lowercased id if it is exactly 16 hex characters, otherwise null; Locale.ROOT
     * keeps the lowercasing independent of the device locale.
     */
    public static String normalizePeerHex(final String peerHex) {
        final String normalized = peerHex.toLowerCase(Locale.ROOT);
        return PEER_ID_PATTERN.matcher(normalized).matches() ? normalized : null;
    }

    /** Maps a 16-hex id, or a 32-hex target id via its logical id, to a lookup key; "" otherwise. */
    public static String normalizeReactionKey(final String value) {
        if (value == null) return "";

        final String normalized = value.toLowerCase(Locale.ROOT);
        if (SHORT_ID_PATTERN.matcher(normalized).matches()) return normalized;
        if (!FULL_ID_PATTERN.matcher(normalized).matches()) return "";

        String key;
        try {
            // Parses the 32 hex characters two at a time into 16 bytes; for example "ff" parses to
            // 255, which the byte cast turns into -1.
            final ArrayList<Byte> bytes = new ArrayList<>();
            for (int i = 0; i < normalized.length(); i += 2) {
                bytes.add((byte) Integer.parseInt(normalized.substring(i, Math.min(i + 2, normalized.length())), 16));
            }
            final byte[] target = new byte[bytes.size()];
            for (int i = 0; i < target.length; i++) {
                target[i] = bytes.get(i);
            }
            final byte[] logicalId = ChatWireCodec.logicalIdFromTarget(target);
            key = logicalId == null
                ? null
                : toHex(logicalId);
        } catch (final Throwable t) {
            // Any failure in parsing or in logicalIdFromTarget ends up as "" instead of
            // propagating to the caller.
            key = null;
        }
        return key == null ? "" : key;
    }

    /**
     * True when the event goes from local to peer or from peer to local, so both directions of one
     * chat match. Both ids must already be lowercase, because they are compared with toHex output.
     */
    public static boolean isSameConversation(
        final ChatAction event,
        final String peerHex,
        final String localPeerHex
    ) {
        final String actor = toHex(event.actorPeerId);
        final String recipient = toHex(event.recipientPeerId);
        return (
            (actor.equals(localPeerHex) && recipient.equals(peerHex)) ||
            (actor.equals(peerHex) && recipient.equals(localPeerHex))
        );
    }

    /**
     * Wraps the message with its own text and applies no events; used when the peer ids cannot be
     * normalized or a message has no projection.
     */
    public static ResolvedChatMessage toView(final ChatMessage message) {
        return new ResolvedChatMessage(message, message.text);
    }

    /**
     * Gathers this conversation's events in stored order and hands them, with the current
     * wall-clock time, to ChatWireCodec.buildPollSummaries; an invalid peer id gives an empty
     * list.
     */
    public static List<?> listReactions(
        final DeviceRepository repository,
        final String peerHex,
        final String localPeerHex
    ) {
        final long now = System.currentTimeMillis();
        synchronized (repository) {
            final String normalizedPeerHex = normalizePeerHex(peerHex);
            if (normalizedPeerHex == null) return Collections.emptyList();

            final String normalizedLocalPeerHex = normalizePeerHex(localPeerHex);
            if (normalizedLocalPeerHex == null) return Collections.emptyList();

            if (now < 0L) return Collections.emptyList();

            final ArrayList<ChatAction> events = new ArrayList<>();
            for (final StoredEvent entry : repository.entries) {
                if (
                    isSameConversation(
                        entry.event,
                        normalizedPeerHex,
                        normalizedLocalPeerHex
                    )
                ) events.add(entry.event);
            }
            return ChatWireCodec.buildPollSummaries(events, now);
        }
    }

    /**
     * Two lowercase hex digits per byte, so byte -1 becomes "ff" and an empty array gives "". This
     * matches the lowercase form that normalizePeerHex returns.
     */
    public static String toHex(final byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (final byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Returns true if the event is stored, or is already present with the same peer and bytes. Any
     * rejection or a failed write returns false.
     */
    public synchronized boolean addEntry(
        final String peerHex,
        final String localPeerHex,
        final byte[] encoded
    ) {
        final String normalizedPeerHex = normalizePeerHex(peerHex);
        if (normalizedPeerHex == null) return false;

        final String normalizedLocalPeerHex = normalizePeerHex(localPeerHex);
        if (normalizedLocalPeerHex == null) return false;

        // A conversation between a peer and itself is rejected.
        if (normalizedPeerHex.equals(normalizedLocalPeerHex)) return false;

        final ChatAction event = ChatActionCodec.decode(encoded);
        if (event == null) return false;

        if (!isSameConversation(event, normalizedPeerHex, normalizedLocalPeerHex)) return false;

        byte[] canonical;
        try {
            canonical = ChatActionCodec.encodeSigned(event);
        } catch (final Throwable t) {
            canonical = null;
        }
        if (canonical == null) return false;
        // Only canonical signed encodings are stored, the same rule the constructor applies, so a
        // stored line passes the same check on reload.
        if (!Arrays.equals(canonical, encoded)) return false;

        // Event ids stay unique in entries. A repeat is not stored again, and it counts as success
        // only when both the peer and the bytes match.
        StoredEvent existing = null;
        for (final StoredEvent entry : entries) {
            if (Arrays.equals(entry.event.eventId, event.eventId)) {
                existing = entry;
                break;
            }
        }

        if (existing != null) {
            return (
                existing.peerHex.equals(normalizedPeerHex) &&
                Arrays.equals(existing.encoded, encoded)
            );
        }
        // At 2000 events new ones are refused, matching the limit applied on load.
        if (entries.size() >= 2000) return false;

        // The whole file is rewritten from a copy that includes the new event. entries changes
        // only after the write succeeds, so a failed write leaves memory as it was.
        final ArrayList<StoredEvent> next = new ArrayList<>(entries);
        next.add(
            new StoredEvent(
                normalizedPeerHex,
                Arrays.copyOf(canonical, canonical.length),
                event
            )
        );
        try {
            store.write(
                next.stream()
                    .map(entry -> entry.peerHex + ":" + BASE64_ENCODER.encodeToString(entry.encoded))
                    .collect(Collectors.joining("\n", "", next.isEmpty() ? "" : "\n"))
            );
        } catch (final RuntimeException e) {
            return false;
        }
        entries.add(
            new StoredEvent(
                normalizedPeerHex,
                Arrays.copyOf(canonical, canonical.length),
                event
            )
        );
        // revision is bumped last, so observers see the change only once both storage and memory
        // hold the event.
        revision.setValue(revision.getValue() + 1L);
        return true;
    }

    /**
     * Reads the payload of the conversation's latest event as a big-endian
     * counter. Returns `0` if there is none.
     */
    public synchronized long lastCounter(
        final String peerHex,
        final String localPeerHex
    ) {
        final String normalizedPeerHex = normalizePeerHex(peerHex);
        if (normalizedPeerHex == null) return 0L;

        final String normalizedLocalPeerHex = normalizePeerHex(localPeerHex);
        if (normalizedLocalPeerHex == null) return 0L;

        // Keeps the conversation's newest event: latest timestamp, with ties going to the larger
        // hex event id, which is the same event the ascending sorts elsewhere put last.
        StoredEvent latest = null;
        for (final StoredEvent entry : entries) {
            if (
                !isSameConversation(
                    entry.event,
                    normalizedPeerHex,
                    normalizedLocalPeerHex
                )
            ) continue;
            if (latest == null) {
                latest = entry;
                continue;
            }
            int order = Long.compare(latest.event.timestampMs, entry.event.timestampMs);
            if (order == 0) {
                order = toHex(latest.event.eventId).compareTo(toHex(entry.event.eventId));
            }
            if (order < 0) latest = entry;
        }

        long value = 0L;
        if (latest != null && latest.event.payload != null) {
            for (final byte b : latest.event.payload) {
                // Bytes are read big-endian: payload {0x01, 0x02} gives 0x0102 = 258. An empty
                // payload gives 0, and past 8 bytes the earliest bytes are shifted out.
                value = (value << 8) | (b & 0xFFL);
            }
        }
        return value;
    }

    public final StateFlow<Long> getRevisionFlow() {
        return revisionFlow;
    }

    /**
     * Projects retained wire events onto the rendered message list.
     */
    public synchronized ArrayList<ResolvedChatMessage> mergeReactions(
        final String peerHex,
        final String localPeerHex,
        final List<ChatMessage> messages
    ) {
        // Without a valid peer or local id, each message is returned as a plain view with no
        // events applied.
        final String normalizedPeerHex = normalizePeerHex(peerHex);
        if (normalizedPeerHex == null) {
            final ArrayList<ResolvedChatMessage> views = new ArrayList<>(messages.size());
            for (final ChatMessage message : messages) {
                views.add(toView(message));
            }
            return views;
        }

        final String normalizedLocalPeerHex = normalizePeerHex(localPeerHex);
        if (normalizedLocalPeerHex == null) {
            final ArrayList<ResolvedChatMessage> views = new ArrayList<>(messages.size());
            for (final ChatMessage message : messages) {
                views.add(toView(message));
            }
            return views;
        }

        // There is one projection per message, keyed by its normalized id. Messages whose ids
        // normalize alike share a key and the later one replaces the earlier, which is why the
        // final loop checks projection.account against the message.
        final LinkedHashMap<String, EventSummaryBuilder> projections = new LinkedHashMap<>();
        for (final ChatMessage message : messages) {
            projections.put(
                normalizeReactionKey(message.messageIdHex),
                new EventSummaryBuilder(message)
            );
        }

        final ArrayList<StoredEvent> conversation = new ArrayList<>();
        for (final StoredEvent entry : entries) {
            if (
                isSameConversation(
                    entry.event,
                    normalizedPeerHex,
                    normalizedLocalPeerHex
                )
            ) conversation.add(entry);
        }
        // Events are replayed oldest first, so later edits, deletions and reaction changes
        // override earlier ones.
        conversation.sort((first, second) -> {
            final int byTime = Long.compare(first.event.timestampMs, second.event.timestampMs);
            return byTime != 0
                ? byTime
                : toHex(first.event.eventId).compareTo(toHex(second.event.eventId));
        });

        for (final StoredEvent entry : conversation) {
            final ChatAction event = entry.event;
            final byte[] targetMessageId = ChatWireCodec.logicalIdFromTarget(
                event.targetMessageId
            );
            if (targetMessageId == null) continue;

            final String targetKey = toHex(targetMessageId);
            final EventSummaryBuilder projection = projections.get(
                targetKey
            );
            if (projection == null) continue;

            final String actorHex = toHex(event.actorPeerId);
            // The author is the local peer for outgoing messages and the other peer otherwise;
            // only the author's edits and deletions apply.
            final String authorHex = projection.account.outgoing
                ? normalizedLocalPeerHex
                : normalizedPeerHex;
            // Cases follow the ordinal of event.kind, so they depend on the declaration order of
            // ChatActionKind; ordinals 5 to 8 change nothing here.
            switch (event.kind.ordinal()) {
                case 0: {
                    // Adds the actor's reaction.
                    if (event.payload == null) break;
                    // Reactions are grouped by emoji text, each with a set of actor ids, so
                    // repeated sets by one actor count only once.
                    projection.reactionsByKey.computeIfAbsent(
                        new String(event.payload, StandardCharsets.UTF_8),
                        ignored -> new LinkedHashSet<>()
                    ).add(actorHex);
                    break;
                }
                case 1: {
                    // Removes the actor's reaction.
                    if (event.payload == null) break;
                    final Set<String> actors = projection.reactionsByKey.get(
                        new String(event.payload, StandardCharsets.UTF_8)
                    );
                    if (actors != null) actors.remove(actorHex);
                    break;
                }
                case 2:
                    // Edit by the message author, ignored once deleted.
                    if (
                        actorHex.equals(authorHex) && !projection.muted &&
                        event.payload != null
                    ) {
                        projection.text = new String(
                            event.payload,
                            StandardCharsets.UTF_8
                        );
                        projection.edited = true;
                        projection.entries.add(
                            new ChatMessageEditVersion(
                                event.timestampMs,
                                projection.text
                            )
                        );
                    }
                    break;
                case 3:
                    // Deletion by the message author.
                    if (actorHex.equals(authorHex)) {
                        // muted marks the message as deleted, so later edits are skipped.
                        // Reactions from events after the deletion are still added, because case 0
                        // does not check muted.
                        projection.muted = true;
                        projection.text = "";
                        projection.reactionsByKey.clear();
                    }
                    break;
                case 4: {
                    // Archive flag, carried as exactly one byte.
                    final byte[] payload = event.payload;
                    if (payload == null || payload.length != 1) break;
                    // Any byte other than 1 clears the flag, and the latest well-formed archive
                    // event wins.
                    projection.archived = payload[0] == 1;
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                    break;
            }
        }

        final ArrayList<ResolvedChatMessage> result = new ArrayList<>(messages.size());
        // The output keeps the input order and has one view per input message.
        for (final ChatMessage message : messages) {
            final EventSummaryBuilder projection = projections.get(
                normalizeReactionKey(message.messageIdHex)
            );
            result.add(
                projection == null || projection.account != message
                    ? new ResolvedChatMessage(message, message.text)
                    : projection.build()
            );
        }
        return result;
    }
}
