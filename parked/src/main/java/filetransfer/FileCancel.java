/*
 * Cancellation message pairing a file id with a reason; its constructor does no null or value
 * checks.
 */
package filetransfer;

import app.renbero.shared.file.FileCancelReason;

import Preconditions.Intrinsics;

import java.util.Arrays;

public final class FileCancel implements FileRef {
    public final FileId fileId;
    public final FileCancelReason reason;

    public FileCancel(FileId fileId, FileCancelReason reason) {
        this.fileId = fileId;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileCancel)) {
            return false;
        }
        FileCancel fileCancel = (FileCancel) obj;
        return Intrinsics.areEqual(this.fileId, fileCancel.fileId) && this.reason == fileCancel.reason;
    }

    @Override // filetransfer.FileRef
    public final FileId getFileId() {
        return this.fileId;
    }

    @Override
    public final int hashCode() {
        // Adds the reason's hash to 31 times the id's byte-content hash, which is the value
        // FileId.hashCode would give.
        return this.reason.hashCode() + (Arrays.hashCode(this.fileId.bytes) * 31);
    }

    @Override
    public final String toString() {
        return "FileCancel(fileId=" + this.fileId + ", reason=" + this.reason + ")";
    }
}
