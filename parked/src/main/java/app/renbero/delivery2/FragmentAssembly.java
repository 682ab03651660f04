/*
 * Mutable state for reassembling one fragmented RenbeRoPacket, keyed in FragmentReassembler by
 * sender and fragment id. It keeps copies of the original packet's header fields, so later
 * fragments can be checked against them and the packet rebuilt once every chunk is present. chunks
 * has one slot per fragment, and a slot stays null until that index arrives. The reassembler
 * updates lastMs on each fragment, and that value drives stale eviction and the choice made when
 * the 16-entry cap is reached. equals, hashCode and toString cover every field, including both
 * mutable timestamps.
 */
package app.renbero.delivery2;

import app.renbero.internal.DigestMixer;
import app.renbero.protocol.PacketType;
import app.renbero.util.StringBuilders;

import com.google.crypto.tink.shaded.protobuf.a_2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentAssembly {
    public final byte[] senderId;
    public final byte[] fragmentId;
    public final int total;
    /**
     * This is the only constructor argument checked for null. recipientId and signature may be
     * null, and each then adds 0 to the hash.
     */
    public final PacketType originalType;
    public final byte[] recipientId;
    public final long timestampMs;
    public final int ttl;
    public final byte[] signature;
    /**
     * Its length equals total, and a null slot marks a fragment index that has not been received
     * yet.
     */
    public final byte[][] chunks;
    /**
     * Last clock reading at which a fragment was added. FragmentReassembler compares it with its
     * clock to evict assemblies idle longer than 15 minutes, or to pick the least recently updated
     * entry when the map is full.
     */
    public long lastMs;
    public long lastRepairMs;

    public FragmentAssembly(byte[] senderId, byte[] fragmentId, int total, PacketType originalType, byte[] recipientId, long timestampMs, int ttl, byte[] signature, byte[][] chunks, long lastMs) {
        Intrinsics.checkNotNullParameter(originalType, "originalType");
        this.senderId = senderId;
        this.fragmentId = fragmentId;
        this.total = total;
        this.originalType = originalType;
        this.recipientId = recipientId;
        this.timestampMs = timestampMs;
        this.ttl = ttl;
        this.signature = signature;
        this.chunks = chunks;
        this.lastMs = lastMs;
        // Starts at Long.MIN_VALUE, below any real clock reading, and is not taken as a
        // constructor parameter.
        this.lastRepairMs = Long.MIN_VALUE;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FragmentAssembly)) {
            return false;
        }
        FragmentAssembly fragmentAssembly = (FragmentAssembly) other;
        return Intrinsics.areEqual(this.senderId, fragmentAssembly.senderId) && Intrinsics.areEqual(this.fragmentId, fragmentAssembly.fragmentId) && this.total == fragmentAssembly.total && this.originalType == fragmentAssembly.originalType && Intrinsics.areEqual(this.recipientId, fragmentAssembly.recipientId) && this.timestampMs == fragmentAssembly.timestampMs && this.ttl == fragmentAssembly.ttl && Intrinsics.areEqual(this.signature, fragmentAssembly.signature) && Intrinsics.areEqual(this.chunks, fragmentAssembly.chunks) && this.lastMs == fragmentAssembly.lastMs && this.lastRepairMs == fragmentAssembly.lastRepairMs;
    }

    public final int hashCode() {
        // Folds the fields in declaration order with multipliers of 31. Because lastMs and
        // lastRepairMs are included, the hash changes each time the reassembler updates lastMs.
        int mix = DigestMixer.mix(Arrays.hashCode(this.senderId) * 31, 31, this.fragmentId);
        int totalHash = a_2.b(this.total, mix, 31);
        int typeHash = (this.originalType.hashCode() + totalHash) * 31;
        byte[] recipient = this.recipientId;
        int recipientHash = (typeHash + (recipient == null ? 0 : Arrays.hashCode(recipient))) * 31;
        int timestampHash = a_2.e(this.timestampMs, recipientHash, 31);
        int ttlHash = a_2.b(this.ttl, timestampHash, 31);
        byte[] sig = this.signature;
        int signatureHash = (ttlHash + (sig != null ? Arrays.hashCode(sig) : 0)) * 31;
        int chunksHash = (Arrays.hashCode(this.chunks) + signatureHash) * 31;
        int lastMsHash = a_2.e(this.lastMs, chunksHash, 31);
        return Long.hashCode(this.lastRepairMs) + lastMsHash;
    }

    public final String toString() {
        // Arrays are rendered element by element. For the two-dimensional chunks, Arrays.toString
        // prints each inner array's default identity string rather than its bytes.
        String senderIdText = Arrays.toString(this.senderId);
        String fragmentIdText = Arrays.toString(this.fragmentId);
        int totalCount = this.total;
        PacketType packetType = this.originalType;
        String recipientIdText = Arrays.toString(this.recipientId);
        long timestamp = this.timestampMs;
        int ttlValue = this.ttl;
        String signatureText = Arrays.toString(this.signature);
        String chunksText = Arrays.toString(this.chunks);
        long last = this.lastMs;
        long lastRepair = this.lastRepairMs;
        StringBuilder builder = StringBuilders.of("Assembly(senderId=", senderIdText, ", fragmentId=", fragmentIdText, ", total=");
        builder.append(totalCount);
        builder.append(", originalType=");
        builder.append(packetType);
        builder.append(", recipientId=");
        builder.append(recipientIdText);
        builder.append(", timestampMs=");
        builder.append(timestamp);
        builder.append(", ttl=");
        builder.append(ttlValue);
        builder.append(", signature=");
        builder.append(signatureText);
        builder.append(", chunks=");
        builder.append(chunksText);
        builder.append(", lastMs=");
        builder.append(last);
        builder.append(", lastRepairMs=");
        builder.append(lastRepair);
        builder.append(")");
        return builder.toString();
    }
}
