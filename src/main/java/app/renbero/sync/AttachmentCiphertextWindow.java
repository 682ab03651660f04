/*
 * Serves arbitrary byte ranges of an attachment's ciphertext, which is kept as separately sealed
 * chunks in a FileChunkVault under one file id. The constructor precomputes where each chunk
 * starts in the concatenated ciphertext. readCiphertext uses those offsets to find the first chunk
 * a request touches, then reads chunks in order from the vault, checks each one's length and
 * copies the overlapping bytes into the result.
 */
package app.renbero.sync;

import app.renbero.file.FileChunkVault;
import app.renbero.shared.file.FileId;

public final class AttachmentCiphertextWindow {
    public final FileChunkVault vault;
    public final FileId store;
    public final long plaintextSize;
    public final int chunkSize;
    public final int chunkCount;
    // Ciphertext start offset of each chunk; the last entry holds the total ciphertext length.
    public final long[] chunkOffsets;

    public AttachmentCiphertextWindow(FileChunkVault vault, FileId fileId, long plaintextSize, int chunkSize, int chunkCount) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vault, "vault");
        this.vault = vault;
        this.store = fileId;
        this.plaintextSize = plaintextSize;
        this.chunkSize = chunkSize;
        this.chunkCount = chunkCount;
        // One slot per chunk plus a final slot for the total; plaintextSize 10, chunkSize 4 and
        // chunkCount 3 give plaintext chunks 4, 4 and 2, sealed chunks 20, 20 and 18, and offsets
        // [0, 20, 40, 58].
        long[] offsets = new long[chunkCount + 1];
        long outputSize = 0;
        for (int i = 0; i < chunkCount; i++) {
            offsets[i] = outputSize;
            // Each stored chunk is 16 bytes longer than its plaintext.
            outputSize += outputSize(plaintextSize, chunkSize, i) + 16;
        }
        offsets[chunkCount] = outputSize;
        this.chunkOffsets = offsets;
    }

    // Plaintext length of the chunk at the given index.
    private static int outputSize(long plaintextSize, int chunkSize, int index) {
        if (chunkSize < 1) {
            throw new IllegalArgumentException("invalid chunk size");
        }
        if (index < 0) {
            throw new IllegalArgumentException("invalid chunk index");
        }
        long start = index * (long) chunkSize;
        // chunkCount must fit the plaintext: an index whose start lies at or past plaintextSize
        // throws, so a chunkCount that is too large fails in the constructor.
        if (start >= plaintextSize) {
            throw new IllegalArgumentException("chunk index out of range");
        }
        return (int) Math.min((long) chunkSize, plaintextSize - start);
    }

    // Index of the chunk containing the given ciphertext offset, or chunkCount if past the end.
    private int chunkIndex(long offset) {
        int index = 0;
        while (index < this.chunkCount) {
            if (offset < this.chunkOffsets[index + 1]) {
                return index;
            }
            index++;
        }
        return this.chunkCount;
    }

    public final byte[] readCiphertext(int length, long offset) {
        if (offset < 0 || length < 1) {
            throw new IllegalArgumentException("invalid ciphertext window");
        }
        long end = this.chunkOffsets[this.chunkCount];
        if (offset >= end) {
            return new byte[0];
        }
        // Clamps the window to the end of the ciphertext; with the offsets above, offset 50 and
        // length 20 give 8 bytes.
        int windowLength = (int) (Math.min(end, offset + length) - offset);
        byte[] result = new byte[windowLength];
        int chunkIndex = chunkIndex(offset);
        int copied = 0;
        while (true) {
            int count = this.chunkCount;
            if (copied >= windowLength || chunkIndex >= count) {
                break;
            }
            FileId fileId = this.store;
            FileChunkVault fileVault = this.vault;
            byte[] chunk = fileVault.readSealed(fileId, chunkIndex);
            if (chunk == null) {
                throw new IllegalArgumentException("attachment chunk is missing");
            }
            // Each chunk is fetched from the vault and must have exactly its expected sealed
            // length before any of it is copied.
            if (chunk.length != outputSize(this.plaintextSize, this.chunkSize, chunkIndex) + 16) {
                throw new IllegalArgumentException("attachment chunk size mismatch");
            }
            // Only the first chunk read can start part-way in; later ones start at 0. Offset 18
            // and length 5 copy 2 bytes from chunk 0 at position 18, then 3 bytes from chunk 1 at
            // position 0.
            int chunkStart = (int) Math.max((long) 0, offset - this.chunkOffsets[chunkIndex]);
            int copyLength = Math.min(chunk.length - chunkStart, windowLength - copied);
            t6.l_2.g(chunk, copied, chunkStart, result, chunkStart + copyLength);
            copied += copyLength;
            chunkIndex++;
        }
        if (copied == windowLength) {
            return result;
        }
        throw new IllegalArgumentException("attachment ciphertext ended early");
    }
}
