/*
 * Pairs a file id with a 32-byte content key. The constructor rejects null arguments and any other
 * key length.
 */
package filetransfer;

import Preconditions.Intrinsics;

import java.util.Arrays;

public final class FileKey implements FileRef {
    public final byte[] contentKey;
    public final FileId fileId;

    public FileKey(FileId fileId, byte[] contentKey) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(contentKey, "contentKey");
        this.fileId = fileId;
        // The key array is kept as passed in, not copied the way FileId copies its bytes.
        this.contentKey = contentKey;
        if (contentKey.length != 32) {
            throw new IllegalArgumentException("content key must be 32 bytes");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileKey)) {
            return false;
        }
        FileKey fileKey = (FileKey) obj;
        return Intrinsics.areEqual(this.fileId, fileKey.fileId) && Intrinsics.areEqual(this.contentKey, fileKey.contentKey);
    }

    @Override // filetransfer.FileRef
    public final FileId getFileId() {
        return this.fileId;
    }

    @Override
    public final int hashCode() {
        // Adds the key's content hash to 31 times the id's byte-content hash.
        return Arrays.hashCode(this.contentKey) + (Arrays.hashCode(this.fileId.bytes) * 31);
    }

    @Override
    public final String toString() {
        // toString gives only the length of the key, never its bytes.
        String arrays = "<" + this.contentKey.length + " bytes>";
        return "FileKey(fileId=" + this.fileId + ", contentKey=" + arrays + ")";
    }
}
