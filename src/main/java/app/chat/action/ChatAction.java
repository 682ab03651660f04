/*
 * Holds one chat action event and validates it fully in the constructor, so every instance that
 * gets built already meets the size rules and the per-kind payload rules. The constructor copies
 * each byte array first. It then checks the fixed id lengths, that actor and recipient differ,
 * that the timestamp is not negative, that the signature is empty or 64 bytes, and that the
 * payload is at most 4096 bytes. The payload rule is chosen by the kind's ordinal and calls into
 * ChatPayloadRules and ChatWireCodec. Any failed check throws IllegalArgumentException, which
 * ChatActionCodec.decode catches so it can return null.
 */
package app.chat.action;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import app.renbero.internal.DigestMixer;
import app.renbero.shared.chat.ChatActionKind;

import java.util.Arrays;
import java.util.Set;

public final class ChatAction {
    /**
     * Sixteen bytes; for poll creation, its first eight bytes must equal the logical id derived
     * from targetMessageId.
     */
    public final byte[] eventId;
    public final byte[] targetMessageId;
    /**
     * Eight bytes, and never equal in content to recipientPeerId.
     */
    public final byte[] actorPeerId;
    public final byte[] recipientPeerId;
    public final long timestampMs;
    public final ChatActionKind kind;
    public final byte[] payload;
    /**
     * Either empty, for an unsigned action, or exactly 64 bytes.
     */
    public final byte[] signature;

    public ChatAction(byte[] eventId, byte[] targetMessageId, byte[] actorPeerId, byte[] recipientPeerId, long timestampMs, ChatActionKind kind, byte[] payload, byte[] signature) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Intrinsics.checkNotNullParameter(targetMessageId, "targetMessageId");
        Intrinsics.checkNotNullParameter(actorPeerId, "actorPeerId");
        Intrinsics.checkNotNullParameter(recipientPeerId, "recipientPeerId");
        Intrinsics.checkNotNullParameter(payload, "payload");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.timestampMs = timestampMs;
        this.kind = kind;
        // Each array is copied before validation, so the checks below apply to the stored copies
        // and later changes to the caller's arrays do not reach this object.
        byte[] copyOf = Arrays.copyOf(eventId, eventId.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        this.eventId = copyOf;
        byte[] copyOf2 = Arrays.copyOf(targetMessageId, targetMessageId.length);
        Intrinsics.checkNotNullExpressionValue(copyOf2, "copyOf(...)");
        this.targetMessageId = copyOf2;
        byte[] copyOf3 = Arrays.copyOf(actorPeerId, actorPeerId.length);
        Intrinsics.checkNotNullExpressionValue(copyOf3, "copyOf(...)");
        this.actorPeerId = copyOf3;
        byte[] copyOf4 = Arrays.copyOf(recipientPeerId, recipientPeerId.length);
        Intrinsics.checkNotNullExpressionValue(copyOf4, "copyOf(...)");
        this.recipientPeerId = copyOf4;
        byte[] copyOf5 = Arrays.copyOf(payload, payload.length);
        Intrinsics.checkNotNullExpressionValue(copyOf5, "copyOf(...)");
        this.payload = copyOf5;
        byte[] copyOf6 = Arrays.copyOf(signature, signature.length);
        Intrinsics.checkNotNullExpressionValue(copyOf6, "copyOf(...)");
        this.signature = copyOf6;

        Set allowedTtls = ChatPayloadRules.allowedTtls;
        if (this.eventId.length != 16)                         throw new IllegalArgumentException("Failed requirement.");
        if (this.targetMessageId.length != 16)                 throw new IllegalArgumentException("Failed requirement.");
        if (this.actorPeerId.length != 8)                      throw new IllegalArgumentException("Failed requirement.");
        if (this.recipientPeerId.length != 8)                  throw new IllegalArgumentException("Failed requirement.");
        // Rejects an action addressed to its own actor; the two ids are compared byte by byte.
        if (Arrays.equals(this.actorPeerId, this.recipientPeerId)) throw new IllegalArgumentException("Failed requirement.");
        if (timestampMs < 0L)                                  throw new IllegalArgumentException("Failed requirement.");
        // An empty signature is allowed; any other length must be exactly 64.
        if (this.signature.length != 0) {
            if (this.signature.length != 64)                   throw new IllegalArgumentException("Failed requirement.");
        }
        // The 4096 cap is the same limit that ChatActionCodec.decode applies to payloadLen before
        // it constructs an action.
        if (this.payload.length > 4096)                        throw new IllegalArgumentException("Failed requirement.");

        // The payload rule depends on the position of the kind in its declaration, so reordering
        // the ChatActionKind constants changes which rule applies to which kind.
        switch (this.kind.ordinal()) {
            // Ordinals 0 and 1 take 1 to 32 bytes of valid UTF-8 with no NUL character; ordinal 2
            // allows up to 4096 bytes.
            case 0:
                byte[] tBytes = this.payload;
                ChatPayloadRules.requireNullTerminated(32, tBytes); break;
            case 1:
                byte[] xBytes = this.payload;
                ChatPayloadRules.requireNullTerminated(32, xBytes); break;
            case 2:
                byte[] yBytes = this.payload;
                ChatPayloadRules.requireNullTerminated(4096, yBytes); break;
            // Ordinals 3 and 8 carry no payload at all.
            case 3:
            case 8:
                if (this.payload.length != 0) throw new IllegalArgumentException("Failed requirement."); break;
            // Ordinal 4 is a single byte whose value is 0 or 1; Java bytes are signed, so 0xFF
            // reads as -1 and fails.
            case 4:
                if (this.payload.length != 1) throw new IllegalArgumentException("Failed requirement.");
                int b = this.payload[0];
                if (!(b >= 0 && b < 2))       throw new IllegalArgumentException("Failed requirement.");
                break;
            case 5: {
                if (this.payload.length != 4)  throw new IllegalArgumentException("Failed requirement.");
                Long ttl = 0L;
                // Reads the four bytes big-endian as an unsigned number; for example, 00 01 51 80
                // gives 86400, which is in allowedTtls, while 00 00 00 01 gives 1 and is rejected.
                for(byte b1 : payload) ttl = (ttl << 8L) | (long)(b1 & 255);
                if (!allowedTtls.contains(ttl)) {
                    throw new IllegalArgumentException("Failed requirement.");
                } else {
                    break;
                }
            }
            case 6: {
                // Ordinal 6 needs a payload that ChatWireCodec decodes to a poll creation; any
                // other result fails.
                if (!(ChatWireCodec.decodePollPayload(this.payload) instanceof ChatPollCreateAction))
                    throw new IllegalArgumentException("Failed requirement.");
                // The poll target must encode the first eight bytes of this event's id, and a null
                // result from logicalIdFromTarget also fails.
                byte[] logicalId = ChatWireCodec.logicalIdFromTarget(this.targetMessageId);
                byte[] eventPrefix = ArraysKt.copyOfRange(this.eventId, 0, 8);
                if (logicalId == null || !Arrays.equals(logicalId, eventPrefix))
                    throw new IllegalArgumentException("poll target must be derived from its create event");
                break;
            }
            case 7:
                // Ordinal 7 needs a payload that decodes to a poll vote.
                if (!(ChatWireCodec.decodePollPayload(this.payload) instanceof ChatPollVoteAction))
                    throw new IllegalArgumentException("Failed requirement.");
                break;
            // An ordinal above 8 throws NoWhenBranchMatchedException instead of
            // IllegalArgumentException.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Compares all eight fields, with the arrays compared by content through Arrays.equals,
     * because an array's own equals is identity.
     */
    public final boolean equals(Object other) {
        if (other instanceof ChatAction) {
            ChatAction a = (ChatAction)other;
            byte[] tBytes = a.eventId;
            if (Arrays.equals(this.eventId, tBytes) && Arrays.equals(this.targetMessageId, a.targetMessageId) && Arrays.equals(this.actorPeerId, a.actorPeerId) && Arrays.equals(this.recipientPeerId, a.recipientPeerId) && this.timestampMs == a.timestampMs && this.kind == a.kind && Arrays.equals(this.payload, a.payload) && Arrays.equals(this.signature, a.signature)) return true;
            else return false;
        } else return false;
    }

    /**
     * Folds the fields with multiplier 31 in the same order that equals compares them, starting
     * from the content hash of eventId.
     */
    public final int hashCode() {
        int i = Arrays.hashCode(this.eventId) * 31;
        i = DigestMixer.mix(i, 31, this.targetMessageId);
        i = DigestMixer.mix(i, 31, this.actorPeerId);
        i = DigestMixer.mix(i, 31, this.recipientPeerId);
        i = DigestMixer.mixLong(this.timestampMs, i, 31);
        i = DigestMixer.mix((this.kind.hashCode() + i) * 31, 31, this.payload);
        i += Arrays.hashCode(this.signature);
        return i;
    }
}
