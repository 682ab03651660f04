/*
 * Immutable range of chunk indices, a start and a positive count, checked when built and compared
 * by value.
 */
package filetransfer;

public final class ChunkRange {
    public final int count;
    public final int startIndex;

    public ChunkRange(int startIndex, int count) {
        this.startIndex = startIndex;
        this.count = count;
        if (startIndex < 0) {
            throw new IllegalArgumentException("range start must be non-negative");
        }
        if (count <= 0) {
            throw new IllegalArgumentException("range count must be positive");
        }
        // The sum is taken in long so it cannot wrap. Start 2147483000 with count 1000 gives
        // 2147484000, which is above Integer.MAX_VALUE, so it is rejected.
        if ((long) startIndex + count > 2147483647L) {
            throw new IllegalArgumentException("range overflows");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChunkRange)) {
            return false;
        }
        ChunkRange chunkRange = (ChunkRange) obj;
        return this.startIndex == chunkRange.startIndex && this.count == chunkRange.count;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.count) + (Integer.hashCode(this.startIndex) * 31);
    }

    @Override
    public final String toString() {
        return org.bouncycastle.jcajce.provider.digest.a_2.f(new StringBuilder("ChunkRange(startIndex=").append(this.startIndex).append(", count="), this.count, ")");
    }
}
