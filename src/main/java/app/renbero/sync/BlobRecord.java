/*
 * Immutable record of a stored blob, holding its id, its size in bytes and an epoch number, with
 * value equality over all three fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class BlobRecord {
    public final String blobId;
    public final long byteCount;
    public final long epoch;

    /**
     * Parameters come as (byteCount, blobId, epoch); both longs share a type, so passing them in
     * swapped positions still compiles.
     */
    public BlobRecord(final long byteCount, final String blobId, final long epoch) {
        this.blobId = blobId;
        this.byteCount = byteCount;
        this.epoch = epoch;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BlobRecord)) {
            return false;
        } else {
            BlobRecord otherRecord = (BlobRecord)other;
            if (!Intrinsics.areEqual(this.blobId, otherRecord.blobId)) {
                return false;
            } else if (this.byteCount != otherRecord.byteCount) {
                return false;
            } else {
                return this.epoch == otherRecord.epoch;
            }
        }
    }

    /**
     * Mixes blobId, byteCount and epoch with multiplier 31, each long first reduced by
     * Long.hashCode.
     */
    public final int hashCode() {
        int result = this.blobId.hashCode();
        result = result * 31 + Long.hashCode(this.byteCount);
        return result * 31 + Long.hashCode(this.epoch);
    }

    public final String toString() {
        return "AndroidBlobRecord(blobId=" + this.blobId + ", byteCount=" + this.byteCount + ", epoch=" + this.epoch + ")";
    }
}
