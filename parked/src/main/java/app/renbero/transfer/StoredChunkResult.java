/*
 * Result of a successful writeChunk, carrying the decrypted chunk's byte count; two results are
 * equal when those counts match.
 */
package app.renbero.transfer;

public final class StoredChunkResult implements ChunkResult {
    /**
     * Plaintext length, not the ciphertext length written to disk.
     */
    public final int plaintextBytes;

    public StoredChunkResult(int plaintextBytes) {
        this.plaintextBytes = plaintextBytes;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoredChunkResult)) return false;
        return plaintextBytes == ((StoredChunkResult) o).plaintextBytes;
    }

    @Override public int hashCode() { return Integer.hashCode(plaintextBytes); }

    @Override public String toString() {
        return org.bouncycastle.jcajce.provider.digest.a_2.f(new StringBuilder("Stored(plaintextBytes="), plaintextBytes, ")");
    }
}
