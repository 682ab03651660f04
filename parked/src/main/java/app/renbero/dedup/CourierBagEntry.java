/*
 * Describes one message held in the courier bag: its id, destination peer, sealed payload,
 * creation time, remaining copy count, lifecycle state and queue class. Instances never change; a
 * state change goes through copy, which builds a new entry carrying the new state. equals and
 * hashCode cover every field and compare the byte arrays by content.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;
import app.renbero.shared.core.QueueClass;
import app.renbero.store.CourierBagState;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CourierBagEntry {

    public final byte[] messageId;

    public final byte[] destPeerId;

    public final byte[] sealedPayload;
    public final long createdMs;
    public final int copiesLeft;

    public final CourierBagState state;

    public final QueueClass queueClass;

    /**
     * state and queueClass must be non-null. The three byte arrays may be null and are stored as
     * the same references the caller passed in.
     */
    public CourierBagEntry(byte[] messageId, byte[] destPeerId, byte[] sealedPayload, long createdMs, int copiesLeft, CourierBagState courierBagState, QueueClass queueClass) {
        Intrinsics.checkNotNullParameter(courierBagState, "state");
        Intrinsics.checkNotNullParameter(queueClass, "queueClass");
        this.messageId = messageId;
        this.destPeerId = destPeerId;
        this.sealedPayload = sealedPayload;
        this.createdMs = createdMs;
        this.copiesLeft = copiesLeft;
        this.state = courierBagState;
        this.queueClass = queueClass;
    }

    /**
     * Builds a new entry with the given state and every other field taken from the original,
     * except copiesLeft. copiesLeft is kept only when bit 16 of mask is set and is otherwise reset
     * to 0. For example, mask 95 gives 95 & 16 = 16, so the count survives; mask 0 would zero it.
     */
    public static CourierBagEntry copy(CourierBagEntry courierBagEntry, CourierBagState courierBagState, int mask) {
        return new CourierBagEntry(courierBagEntry.messageId, courierBagEntry.destPeerId, courierBagEntry.sealedPayload, courierBagEntry.createdMs, (mask & 16) != 0 ? courierBagEntry.copiesLeft : 0, courierBagState, courierBagEntry.queueClass);
    }

    /**
     * The three arrays match by element content, the two numbers by value, and state and
     * queueClass by identity.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CourierBagEntry)) {
            return false;
        }
        CourierBagEntry courierBagEntry = (CourierBagEntry) obj;
        return Arrays.equals(this.messageId, courierBagEntry.messageId) && Arrays.equals(this.destPeerId, courierBagEntry.destPeerId) && Arrays.equals(this.sealedPayload, courierBagEntry.sealedPayload) && this.createdMs == courierBagEntry.createdMs && this.copiesLeft == courierBagEntry.copiesLeft && this.state == courierBagEntry.state && this.queueClass == courierBagEntry.queueClass;
    }

    /**
     * Folds the same fields equals checks, in declaration order, multiplying by 31 at each step.
     * So entries that differ only in state or queue class still usually hash apart.
     */
    public final int hashCode() {
        return this.queueClass.hashCode() + ((this.state.hashCode() + ((com.google.crypto.tink.shaded.protobuf.a_2.e(this.createdMs, DigestMixer.mixArrayHash(DigestMixer.mixArrayHash(Arrays.hashCode(this.messageId) * 31, 31, this.destPeerId), 31, this.sealedPayload), 31) + this.copiesLeft) * 31)) * 31);
    }

    public final String toString() {
        String messageIdText = Arrays.toString(this.messageId);
        String destPeerIdText = Arrays.toString(this.destPeerId);
        String sealedPayloadText = Arrays.toString(this.sealedPayload);
        long createdMs = this.createdMs;
        int copiesLeft = this.copiesLeft;
        CourierBagState courierBagState = this.state;
        QueueClass queueClass = this.queueClass;
        StringBuilder sb = new StringBuilder("CourierBagEntry(messageId=");
        sb.append(messageIdText);
        sb.append(", destPeerId=");
        sb.append(destPeerIdText);
        sb.append(", sealedPayload=");
        sb.append(sealedPayloadText);
        sb.append(", createdMs=");
        sb.append(createdMs);
        sb.append(", copiesLeft=");
        sb.append(copiesLeft);
        sb.append(", state=");
        sb.append(courierBagState);
        sb.append(", queueClass=");
        sb.append(queueClass);
        sb.append(")");
        return sb.toString();
    }
}
