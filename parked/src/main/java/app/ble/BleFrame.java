/*
 * One decoded frame as produced by BleFrameCodec.parseFrame, which admits it only when total is 1
 * to 128, index is below total and chunk is non-empty. frameId is shared by all frames cut from
 * the same packet, so it groups frames while index orders them.
 */
package app.ble;

import com.google.crypto.tink.shaded.protobuf.a_2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class BleFrame {
    
    public final int frameId;
    public final int index;
    public final int total;
    public final byte[] chunk;

    public BleFrame(int frameId, int index, int total, byte[] chunk) {
        this.frameId = frameId;
        this.index = index;
        this.total = total;
        this.chunk = chunk;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleFrame)) {
            return false;
        }
        BleFrame other = (BleFrame)obj;
        if (this.frameId != other.frameId) {
            return false;
        }
        if (this.index != other.index) {
            return false;
        }
        if (this.total != other.total) {
            return false;
        }
        // The chunk array is compared by identity through Object.equals, so two frames parsed from
        // identical bytes are still unequal.
        if (!Intrinsics.areEqual((Object)this.chunk, (Object)other.chunk)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = Integer.hashCode(this.frameId) * 31;
        int field = this.index;
        int partial = a_2.b(field, result, 31);
        field = this.total;
        // Folds frameId, index and total in that order, then adds a content hash of chunk.
        return Arrays.hashCode(this.chunk) + (a_2.b(field, partial, 31));
    }

    public String toString() {
        int frameId = this.frameId;
        int index = this.index;
        int total = this.total;
        String chunkText = Arrays.toString(this.chunk);
        return "BleFrame(frameId=" + frameId + ", index=" + index + ", total=" + total + ", chunk=" + chunkText + ")";
    }
}
