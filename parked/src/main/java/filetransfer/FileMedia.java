/*
 * Binds a file id to a media attachment descriptor and requires the descriptor to name the same
 * file id, so the message cannot carry media for another file.
 */
package filetransfer;

import media.MediaAttachmentDescriptor;

import Preconditions.Intrinsics;

import java.util.Arrays;

public final class FileMedia implements FileRef {
    public final MediaAttachmentDescriptor descriptor;
    public final FileId fileId;

    public FileMedia(FileId fileId, MediaAttachmentDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        this.fileId = fileId;
        this.descriptor = descriptor;
        // A descriptor whose fileId differs from the given id is rejected with
        // IllegalArgumentException.
        if (Intrinsics.areEqual(fileId, descriptor.fileId)) {
            return;
        }
        throw new IllegalArgumentException("media descriptor file id does not match message");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileMedia)) {
            return false;
        }
        FileMedia fileMedia = (FileMedia) obj;
        return Intrinsics.areEqual(this.fileId, fileMedia.fileId) && Intrinsics.areEqual(this.descriptor, fileMedia.descriptor);
    }

    @Override // filetransfer.FileRef
    public final FileId getFileId() {
        return this.fileId;
    }

    @Override
    public final int hashCode() {
        // Adds the descriptor's hash to 31 times the id's byte-content hash.
        return this.descriptor.hashCode() + (Arrays.hashCode(this.fileId.bytes) * 31);
    }

    @Override
    public final String toString() {
        return "FileMedia(fileId=" + this.fileId + ", descriptor=" + this.descriptor + ")";
    }
}
