/*
 * Wraps a message for courier forwarding: an 8-byte message id, a copy count and the sealed
 * payload bytes, all checked at construction. equals and hashCode compare all three by content.
 */
package app.renbero.dedup;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CourierEnvelope {

    public final byte[] messageId;
    public final int copiesLeft;

    public final byte[] sealedPayload;

    /**
     * Both arrays must be non-null. Construction then throws IllegalArgumentException unless
     * messageId is exactly 8 bytes long and copiesLeft lies in 0..255, so 256 or -1 is rejected.
     */
    public CourierEnvelope(byte[] messageId, int copiesLeft, byte[] sealedPayload) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(sealedPayload, "sealedPayload");
        this.messageId = messageId;
        this.copiesLeft = copiesLeft;
        this.sealedPayload = sealedPayload;
        // The fields are set before these checks run, but a failed check throws, so no invalid
        // instance ever reaches the caller.
        if (messageId.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (copiesLeft < 0 || copiesLeft >= 256) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CourierEnvelope)) {
            return false;
        }
        CourierEnvelope courierEnvelope = (CourierEnvelope) obj;
        return Arrays.equals(this.messageId, courierEnvelope.messageId) && this.copiesLeft == courierEnvelope.copiesLeft && Arrays.equals(this.sealedPayload, courierEnvelope.sealedPayload);
    }

    /**
     * Computes (31·hash(messageId) + copiesLeft)·31 + hash(sealedPayload), from the same three
     * fields equals uses.
     */
    public final int hashCode() {
        return Arrays.hashCode(this.sealedPayload) + ((this.copiesLeft + (Arrays.hashCode(this.messageId) * 31)) * 31);
    }

    public final String toString() {
        String messageIdText = Arrays.toString(this.messageId);
        int copiesLeft = this.copiesLeft;
        String sealedPayloadText = Arrays.toString(this.sealedPayload);
        StringBuilder sb = new StringBuilder("CourierEnvelope(messageId=");
        sb.append(messageIdText);
        sb.append(", copiesLeft=");
        sb.append(copiesLeft);
        sb.append(", sealedPayload=");
        sb.append(sealedPayloadText);
        sb.append(")");
        return sb.toString();
    }
}
