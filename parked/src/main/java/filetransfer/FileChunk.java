/*
 * Holds one sealed chunk of a file together with its file id and position. The constructor rejects
 * a negative index or a sealed length outside the allowed range. Equality and hashing go by the
 * contents of the byte arrays.
 */
package filetransfer;

import Preconditions.Intrinsics;

import java.util.Arrays;

/**
 * One encrypted chunk of a file at a given index.
 */
public final class FileChunk implements FileRef {
    public final int chunkIndex;
    public final FileId fileId;
    public final byte[] sealedBytes;

    /**
     * The array is kept without copying. A null sealedBytes fails when its length is read.
     */
    public FileChunk(FileId fileId, int chunkIndex, byte[] sealedBytes) {
        this.fileId = fileId;
        this.chunkIndex = chunkIndex;
        this.sealedBytes = sealedBytes;
        // Index 0 is accepted as the first chunk; only negative values are refused.
        if (chunkIndex < 0) {
            throw new IllegalArgumentException("chunk index must be non-negative");
        }
        int length = sealedBytes.length;
        // Sealed length must be 16 to 49216 bytes inclusive; shorter or larger input is rejected.
        if (16 > length || length >= 49217) {
            throw new IllegalArgumentException("invalid sealed chunk size");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileChunk)) {
            return false;
        }
        FileChunk fileChunk = (FileChunk) obj;
        // Compares arrays by content, not by reference.
        return Intrinsics.areEqual(this.fileId, fileChunk.fileId) && this.chunkIndex == fileChunk.chunkIndex && Arrays.equals(this.sealedBytes, fileChunk.sealedBytes);
    }

    @Override // filetransfer.FileRef
    public final FileId getFileId() {
        return this.fileId;
    }

    @Override
    public final int hashCode() {
        // Mixes content hashes of sealedBytes and fileId.bytes with chunkIndex, so separate arrays
        // with equal bytes hash alike.
        return Arrays.hashCode(this.sealedBytes) + com.google.crypto.tink.shaded.protobuf.a_2.b(this.chunkIndex, Arrays.hashCode(this.fileId.bytes) * 31, 31);
    }

    @Override
    public final String toString() {
        // Every sealed byte is printed, up to 49216 values.
        String arrays = Arrays.toString(this.sealedBytes);
        return "FileChunk(fileId=" + this.fileId + ", chunkIndex=" + this.chunkIndex + ", sealedBytes=" + arrays + ")";
    }
}
