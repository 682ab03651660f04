/*
 * Acknowledgement for a file, carrying a status and the number of bytes stored and verified. The
 * constructor rejects a null id and a negative byte count.
 */
package filetransfer;

import common.BuilderAppends;

import app.renbero.shared.file.FileAckStatus;

import Preconditions.Intrinsics;

import java.util.Arrays;

public final class FileAck implements FileRef {
    public final FileId fileId;
    public final FileAckStatus status;
    public final long storedAndVerifiedBytes;

    public FileAck(FileId fileId, FileAckStatus status, long storedAndVerifiedBytes) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        this.fileId = fileId;
        this.status = status;
        this.storedAndVerifiedBytes = storedAndVerifiedBytes;
        if (storedAndVerifiedBytes < 0) {
            throw new IllegalArgumentException("verified bytes must be non-negative");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileAck)) {
            return false;
        }
        FileAck fileAck = (FileAck) obj;
        // Two acks are equal only when id, status and verified byte count all match.
        return Intrinsics.areEqual(this.fileId, fileAck.fileId) && this.status == fileAck.status && this.storedAndVerifiedBytes == fileAck.storedAndVerifiedBytes;
    }

    @Override // filetransfer.FileRef
    public final FileId getFileId() {
        return this.fileId;
    }

    @Override
    public final int hashCode() {
        // Hashing the raw id bytes gives the same value as FileId.hashCode, which also hashes by
        // byte content. The id's hash is multiplied by 31 and the status hash added, then the
        // total is multiplied by 31 and the byte count's hash added.
        return Long.hashCode(this.storedAndVerifiedBytes) + ((this.status.hashCode() + (Arrays.hashCode(this.fileId.bytes) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("FileAck(fileId=").append(this.fileId).append(", status=").append(this.status).append(", storedAndVerifiedBytes=");
        return BuilderAppends.appendAndBuild(this.storedAndVerifiedBytes, ")", builder);
    }
}
