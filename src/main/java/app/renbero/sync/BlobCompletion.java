/*
 * Immutable outcome of a finished blob: its id, a status string and a byte count, compared and
 * hashed over all three.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class BlobCompletion {
    public final String blobId;
    public final String status;
    public final long byteCount;

    /**
     * The constructor takes byteCount between blobId and status, unlike the field order, so
     * positional callers must follow this signature.
     */
    public BlobCompletion(final String blobId, final long byteCount, final String status) {
        this.blobId = blobId;
        this.status = status;
        this.byteCount = byteCount;
    }

    /**
     * blobId and status are compared through Intrinsics.areEqual, byteCount as a primitive long.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BlobCompletion)) {
            return false;
        } else {
            BlobCompletion otherCompletion = (BlobCompletion)other;
            if (!Intrinsics.areEqual(this.blobId, otherCompletion.blobId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.status, otherCompletion.status)) {
                return false;
            } else {
                return this.byteCount == otherCompletion.byteCount;
            }
        }
    }

    /**
     * Long.hashCode folds the 64-bit byte count into 32 bits by XOR of its high and low halves
     * before it is mixed in.
     */
    public final int hashCode() {
        int result = this.blobId.hashCode();
        result = result * 31 + this.status.hashCode();
        return result * 31 + Long.hashCode(this.byteCount);
    }

    public final String toString() {
        return "AndroidBlobCompletion(blobId=" + this.blobId + ", status=" + this.status + ", byteCount=" + this.byteCount + ")";
    }
}
