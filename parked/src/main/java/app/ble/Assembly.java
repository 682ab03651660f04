/*
 * Holds the reassembly state for one multi-frame packet: how many frames are expected, one slot
 * per frame in chunks, a byte count that starts at zero, and the time it was last touched.
 * receivedBytes and lastSeenMs are mutable, so the owner updates an Assembly in place as frames
 * arrive rather than replacing it.
 */
package app.ble;

import com.google.crypto.tink.shaded.protobuf.a_2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class Assembly {
    public final byte[][] chunks;
    public long lastSeenMs;
    public int receivedBytes;
    public final int total;

    public Assembly(int total, byte[][] chunks, long lastSeenMs) {
        this.total = total;
        this.chunks = chunks;
        this.receivedBytes = 0;
        this.lastSeenMs = lastSeenMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Assembly)) {
            return false;
        }
        Assembly assembly = (Assembly) obj;
        // Intrinsics.areEqual falls back to Object.equals for arrays, so chunks match only when
        // both instances share the same array, not merely equal contents.
        return this.total == assembly.total && Intrinsics.areEqual((Object) this.chunks, (Object) assembly.chunks) && this.receivedBytes == assembly.receivedBytes && this.lastSeenMs == assembly.lastSeenMs;
    }

    public final int hashCode() {
        // Arrays.hashCode on a byte[][] hashes each inner byte[] by identity, so two Assemblies
        // with equal bytes in distinct inner arrays get different hashes.
        return Long.hashCode(this.lastSeenMs) + a_2.b(this.receivedBytes, (Arrays.hashCode(this.chunks) + (Integer.hashCode(this.total) * 31)) * 31, 31);
    }

    public final String toString() {
        int total = this.total;
        String arrays = Arrays.toString(this.chunks);
        int receivedBytes = this.receivedBytes;
        long lastSeenMs = this.lastSeenMs;
        return "Assembly(total=" + total + ", chunks=" + arrays + ", receivedBytes=" + receivedBytes + ", lastSeenMs=" + lastSeenMs + ")";
    }
}
