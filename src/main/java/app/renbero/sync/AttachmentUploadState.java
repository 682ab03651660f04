/*
 * Immutable record of how far an attachment's chunked upload has got. It ties a file id, blob id
 * and upload id to the expected size, chunk layout, cipher hash and the number of chunks sent so
 * far. The constructor rejects impossible progress. withUploadedChunks makes the only kind of
 * update, a copy with a new count, which passes through the same check. equals and hashCode cover
 * all nine fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentUploadState {

    public final String fileIdHex;

    public final String blobId;

    public final String uploadId;

    public final long epoch;

    public final long expectedBytes;

    public final int chunkCount;

    public final int chunkSize;

    /**
     * Not null-checked, unlike the three id strings, so it may be null; equals compares it with
     * Intrinsics.areEqual, which accepts nulls.
     */
    public final String cipherHash;

    /**
     * Kept within 0..chunkCount by the constructor, so a value equal to chunkCount means every
     * chunk has been sent.
     */
    public final int uploadedChunks;

    public AttachmentUploadState(String fileIdHex, String blobId, String uploadId, long epoch, long expectedBytes, int chunkCount, int chunkSize, String cipherHash, int uploadedChunks) {
        Intrinsics.checkNotNullParameter(fileIdHex, "fileIdHex");
        Intrinsics.checkNotNullParameter(blobId, "blobId");
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        this.fileIdHex = fileIdHex;
        this.blobId = blobId;
        this.uploadId = uploadId;
        this.epoch = epoch;
        this.expectedBytes = expectedBytes;
        this.chunkCount = chunkCount;
        this.chunkSize = chunkSize;
        this.cipherHash = cipherHash;
        this.uploadedChunks = uploadedChunks;
        // The check runs after the fields are assigned but still stops construction. For example,
        // chunkCount 4 with uploadedChunks 5 throws, chunkCount 0 always throws, and
        // uploadedChunks 4 of 4 is accepted. expectedBytes and chunkSize are not range-checked.
        if (chunkCount < 1 || uploadedChunks < 0 || uploadedChunks > chunkCount) {
            throw new IllegalArgumentException("invalid upload progress");
        }
    }

    /**
     * Copies every field except uploadedChunks into a new instance. The original is left
     * unchanged, and the new count is still validated, so passing chunkCount + 1 or -1 throws
     * IllegalArgumentException.
     */
    public static AttachmentUploadState withUploadedChunks(AttachmentUploadState attachmentUploadState, int uploadedChunks) {
        String fileIdHex = attachmentUploadState.fileIdHex;
        String blobId = attachmentUploadState.blobId;
        String uploadId = attachmentUploadState.uploadId;
        long epoch = attachmentUploadState.epoch;
        long expectedBytes = attachmentUploadState.expectedBytes;
        int chunkCount = attachmentUploadState.chunkCount;
        int chunkSize = attachmentUploadState.chunkSize;
        String cipherHash = attachmentUploadState.cipherHash;
        attachmentUploadState.getClass();
        Intrinsics.checkNotNullParameter(fileIdHex, "fileIdHex");
        Intrinsics.checkNotNullParameter(blobId, "blobId");
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        return new AttachmentUploadState(fileIdHex, blobId, uploadId, epoch, expectedBytes, chunkCount, chunkSize, cipherHash, uploadedChunks);
    }

    /**
     * Two states are equal only when all nine fields match. The fields are checked in declaration
     * order, and the method returns false at the first difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean same = false;
        if (!(obj instanceof AttachmentUploadState)) {
            return same;
        }
        AttachmentUploadState attachmentUploadState = (AttachmentUploadState) obj;
        String otherFileIdHex = attachmentUploadState.fileIdHex;
        if (!Intrinsics.areEqual(this.fileIdHex, otherFileIdHex)) {
            return same;
        }
        if (!Intrinsics.areEqual(this.blobId, attachmentUploadState.blobId)) {
            return same;
        }
        if (!Intrinsics.areEqual(this.uploadId, attachmentUploadState.uploadId)) {
            return same;
        }
        long value = this.epoch;
        if (value != attachmentUploadState.epoch) {
            return same;
        }
        value = this.expectedBytes;
        if (value != attachmentUploadState.expectedBytes) {
            return same;
        }
        int count = this.chunkCount;
        if (count != attachmentUploadState.chunkCount) {
            return same;
        }
        count = this.chunkSize;
        if (count != attachmentUploadState.chunkSize) {
            return same;
        }
        if (!Intrinsics.areEqual(this.cipherHash, attachmentUploadState.cipherHash)) {
            return same;
        }
        count = this.uploadedChunks;
        if (count != attachmentUploadState.uploadedChunks) {
            return same;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields into the hash in the same order equals checks them, starting from
        // fileIdHex.hashCode() * 31 and using multiplier 31 at each DigestMixer step. It ends by
        // adding the hash of uploadedChunks, so instances that are equal get the same hash.
        int result = app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(
                this.fileIdHex.hashCode() * 31, 31, this.blobId), 31, this.uploadId);
        result = app.renbero.internal.DigestMixer.mixLong(this.epoch, result, 31);
        result = app.renbero.internal.DigestMixer.mixLong(this.expectedBytes, result, 31);
        result = app.renbero.internal.DigestMixer.mixInt(this.chunkCount, result, 31);
        result = app.renbero.internal.DigestMixer.mix(
                app.renbero.internal.DigestMixer.mixInt(this.chunkSize, result, 31), 31, this.cipherHash);
        return Integer.hashCode(this.uploadedChunks) + result;
    }

    @Override
    public String toString() {
        return "AttachmentUploadState(fileIdHex=" + this.fileIdHex + ", blobId=" + this.blobId + ", uploadId=" + this.uploadId + ", epoch=" + this.epoch + ", expectedBytes=" + this.expectedBytes + ", chunkCount=" + this.chunkCount + ", chunkSize=" + this.chunkSize + ", cipherHash=" + this.cipherHash + ", uploadedChunks=" + this.uploadedChunks + ")";
    }
}
