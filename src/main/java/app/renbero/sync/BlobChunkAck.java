/*
 * Immutable acknowledgement of one blob chunk holding three ints: the chunk index, the
 * received-chunk count and the total chunk count. Equality and hash cover all three.
 */
package app.renbero.sync;

public final class BlobChunkAck {
    public final int index;
    public final int receivedChunks;
    public final int chunkCount;

    public BlobChunkAck(final int index, final int receivedChunks, final int chunkCount) {
        this.index = index;
        this.receivedChunks = receivedChunks;
        this.chunkCount = chunkCount;
    }

    /**
     * Plain int comparisons in declared order; any one differing field makes two acks unequal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BlobChunkAck)) {
            return false;
        } else {
            BlobChunkAck otherAck = (BlobChunkAck)other;
            if (this.index != otherAck.index) {
                return false;
            } else if (this.receivedChunks != otherAck.receivedChunks) {
                return false;
            } else {
                return this.chunkCount == otherAck.chunkCount;
            }
        }
    }

    /**
     * Folds index, receivedChunks and chunkCount with multiplier 31; for example (0, 1, 2) hashes
     * to (0 * 31 + 1) * 31 + 2 = 33.
     */
    public final int hashCode() {
        int result = Integer.hashCode(this.index);
        result = result * 31 + Integer.hashCode(this.receivedChunks);
        return result * 31 + Integer.hashCode(this.chunkCount);
    }

    public final String toString() {
        return "AndroidBlobChunkAck(index=" + this.index + ", receivedChunks=" + this.receivedChunks + ", chunkCount=" + this.chunkCount + ")";
    }
}
