/*
 * Immutable record of one queued outgoing message: ids and sealed payload as byte arrays, plus
 * creation time, attempt count, next attempt time and queue class. Rescheduling goes through
 * copy$default, which builds a fresh entry and leaves the original untouched. Equality, hashing
 * and text all treat the three arrays by content, so separately allocated arrays holding the same
 * bytes compare equal.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;

import app.renbero.shared.core.QueueClass;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import strings.StringBuilders;

public final class OutboxEntry {
    public final int attempts;
    public final long createdMs;
    public final byte[] messageId;
    public final long nextAttemptMs;
    public final byte[] peerId;
    public final QueueClass queueClass;
    public final byte[] sealedPayload;

    public OutboxEntry(byte[] messageId, byte[] peerId, byte[] sealedPayload, long createdMs, int attempts, long nextAttemptMs, QueueClass queueClass) {
        // Null arrays and a null queue class are rejected, but the arrays are stored as given, so
        // the entry holds the caller's references.
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        Intrinsics.checkNotNullParameter(sealedPayload, "sealedPayload");
        Intrinsics.checkNotNullParameter(queueClass, "queueClass");
        this.messageId = messageId;
        this.peerId = peerId;
        this.sealedPayload = sealedPayload;
        this.createdMs = createdMs;
        this.attempts = attempts;
        this.nextAttemptMs = nextAttemptMs;
        this.queueClass = queueClass;
    }

    /**
     * Copies the entry with a new next-attempt time; when bit 0x10 of the mask is set,
     * the existing attempt count is kept instead of the given one.
     */
    public static OutboxEntry copy$default(OutboxEntry outboxEntry, int attempts, long nextAttemptMs, int mask) {
        // An entry with 3 attempts, called with attempts 7 and mask 0x10, keeps 3; with mask 0 it
        // takes 7. The next-attempt time always comes from the argument.
        int newAttempts = (mask & 0x10) != 0 ? outboxEntry.attempts : attempts;
        byte[] messageId = outboxEntry.messageId;
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        byte[] peerId = outboxEntry.peerId;
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        byte[] sealedPayload = outboxEntry.sealedPayload;
        Intrinsics.checkNotNullParameter(sealedPayload, "sealedPayload");
        QueueClass queueClass = outboxEntry.queueClass;
        Intrinsics.checkNotNullParameter(queueClass, "queueClass");
        // Creation time, ids, payload and queue class carry over unchanged, and the new entry
        // shares the same array objects as the original.
        return new OutboxEntry(messageId, peerId, sealedPayload, outboxEntry.createdMs, newAttempts, nextAttemptMs, queueClass);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OutboxEntry)) {
            return false;
        }
        OutboxEntry outboxEntry = (OutboxEntry) other;
        // Arrays.equals compares byte contents, while queueClass is compared with ==, by identity.
        return Arrays.equals(this.messageId, outboxEntry.messageId) && Arrays.equals(this.peerId, outboxEntry.peerId) && Arrays.equals(this.sealedPayload, outboxEntry.sealedPayload) && this.createdMs == outboxEntry.createdMs && this.attempts == outboxEntry.attempts && this.nextAttemptMs == outboxEntry.nextAttemptMs && this.queueClass == outboxEntry.queueClass;
    }

    public int hashCode() {
        // Folds the fields in constructor order with a factor of 31, using content hashes of the
        // arrays so entries that are equal also hash alike.
        int hash = DigestMixer.mixBytes(DigestMixer.mixBytes(Arrays.hashCode(this.messageId) * 31, 31, this.peerId), 31, this.sealedPayload);
        hash = (com.google.crypto.tink.shaded.protobuf.a_2.e(this.createdMs, hash, 31) + this.attempts) * 31;
        return this.queueClass.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.e(this.nextAttemptMs, hash, 31);
    }

    public String toString() {
        // Arrays.toString renders each array as a bracketed list of signed byte values, such as
        // [1, -2].
        String messageIdText = Arrays.toString(this.messageId);
        String peerIdText = Arrays.toString(this.peerId);
        String sealedPayloadText = Arrays.toString(this.sealedPayload);
        StringBuilder builder = StringBuilders.of("OutboxEntry(messageId=", messageIdText, ", peerId=", peerIdText, ", sealedPayload=");
        builder.append(sealedPayloadText);
        builder.append(", createdMs=");
        builder.append(this.createdMs);
        builder.append(", attempts=");
        builder.append(this.attempts);
        builder.append(", nextAttemptMs=");
        builder.append(this.nextAttemptMs);
        builder.append(", queueClass=");
        builder.append(this.queueClass);
        builder.append(")");
        return builder.toString();
    }
}
