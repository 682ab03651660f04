/*
 * Represents one event in a vault's sync stream. It records the vault, scope and epoch, the event
 * id, the authoring device with its sequence number and hybrid time, an operation code, the target
 * object, its parents and a payload. Only eventId and authorDeviceId are required by the
 * constructor. equals and hashCode compare arrays by content, scope by reference and parents
 * through the list's own equality. toString prints the three counters as unsigned numbers.
 */
package app.vault.wire;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.shared.sync.VaultSyncScope;

import java.util.Arrays;
import java.util.List;

public final class VaultSyncEvent {
    public final byte[] vaultId;
    public final VaultSyncScope scope;
    public final long epoch;
    public final byte[] eventId;
    public final byte[] authorDeviceId;
    public final long authorSequence;
    public final long hybridTime;
    public final int operation;
    public final byte[] objectId;
    public final Object parentIds;
    public final byte[] payload;

    public VaultSyncEvent(byte[] vaultId, VaultSyncScope scope, long epoch, byte[] eventId,
            byte[] authorDeviceId, long authorSequence, long hybridTime, int operation,
            byte[] objectId, List parentIds, byte[] payload) {
        // vaultId, objectId and payload are not checked. The Arrays methods in equals, hashCode
        // and toString accept null for them.
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Intrinsics.checkNotNullParameter(authorDeviceId, "authorDeviceId");
        this.vaultId = vaultId;
        this.scope = scope;
        this.epoch = epoch;
        this.eventId = eventId;
        this.authorDeviceId = authorDeviceId;
        this.authorSequence = authorSequence;
        this.hybridTime = hybridTime;
        this.operation = operation;
        this.objectId = objectId;
        // parentIds is typed Object but holds the List given here. Its equals and hashCode are the
        // list's, so the order of the parents affects equality.
        this.parentIds = parentIds;
        this.payload = payload;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VaultSyncEvent)) return false;
        VaultSyncEvent that = (VaultSyncEvent) obj;

        // scope is compared with ==, so events match only when they share the same scope instance.
        return Arrays.equals(vaultId, that.vaultId)
                && scope == that.scope
                && epoch == that.epoch
                && Arrays.equals(eventId, that.eventId)
                && Arrays.equals(authorDeviceId, that.authorDeviceId)
                && authorSequence == that.authorSequence
                && hybridTime == that.hybridTime
                && operation == that.operation
                && Arrays.equals(objectId, that.objectId)
                && parentIds.equals(that.parentIds)
                && Arrays.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order equals checks them, each step multiplying by 31
        // before adding the next hash.
        int result = Arrays.hashCode(vaultId);
        result = 31 * result + scope.hashCode();
        result = 31 * result + Long.hashCode(epoch);
        result = 31 * result + Arrays.hashCode(eventId);
        result = 31 * result + Arrays.hashCode(authorDeviceId);
        result = 31 * result + Long.hashCode(authorSequence);
        result = 31 * result + Long.hashCode(hybridTime);
        // The operation code is an int and is added as it is.
        result = 31 * result + operation;
        result = 31 * result + Arrays.hashCode(objectId);
        result = 31 * result + parentIds.hashCode();
        result = 31 * result + Arrays.hashCode(payload);
        return result;
    }

    /**
     * Unsigned printing avoids negative output for values with the top bit set: a stored -1 prints
     * as 18446744073709551615.
     */
    @Override
    public String toString() {
        // epoch, authorSequence and hybridTime are printed as unsigned values
        return "VaultSyncEvent(vaultId=" + Arrays.toString(vaultId) + ", scope=" + scope
                + ", epoch=" + Long.toUnsignedString(epoch, 10)
                + ", eventId=" + Arrays.toString(eventId)
                + ", authorDeviceId=" + Arrays.toString(authorDeviceId)
                + ", authorSequence=" + Long.toUnsignedString(authorSequence, 10)
                + ", hybridTime=" + Long.toUnsignedString(hybridTime, 10)
                + ", operation=" + operation
                + ", objectId=" + Arrays.toString(objectId)
                + ", parentIds=" + parentIds + ", payload=" + Arrays.toString(payload) + ")";
    }
}
