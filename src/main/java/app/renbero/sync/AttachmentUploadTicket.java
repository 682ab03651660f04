/*
 * Value holder for an attachment upload ticket, with field-by-field equality, a matching hash and
 * a readable toString. All five fields are public and final, so a ticket's references and numbers
 * never change after construction.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentUploadTicket {
    public final String uploadId;
    public final String blobId;
    public final String status;
    public final int chunkCount;
    public final int maxChunkBytes;

    /**
     * The parameter order (uploadId, chunkCount, blobId, maxChunkBytes, status) differs from the
     * field order, so positional callers must follow this signature rather than the field list.
     */
    public AttachmentUploadTicket(
        final String uploadId,
        final int chunkCount,
        final String blobId,
        final int maxChunkBytes,
        final String status
    ) {
        this.uploadId = uploadId;
        this.blobId = blobId;
        this.status = status;
        this.chunkCount = chunkCount;
        this.maxChunkBytes = maxChunkBytes;
    }

    /**
     * Two tickets are equal only when all five fields match; Intrinsics.areEqual treats two null
     * strings as equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AttachmentUploadTicket)) {
            return false;
        } else {
            AttachmentUploadTicket otherTicket = (AttachmentUploadTicket)other;
            if (!Intrinsics.areEqual(this.uploadId, otherTicket.uploadId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.blobId, otherTicket.blobId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.status, otherTicket.status)) {
                return false;
            } else if (this.chunkCount != otherTicket.chunkCount) {
                return false;
            } else {
                return this.maxChunkBytes == otherTicket.maxChunkBytes;
            }
        }
    }

    public final int hashCode() {
        // uploadId, blobId and status are each null-guarded, hashing a null as 0, in line with
        // equals accepting nulls.
        int uploadIdHash = this.uploadId == null ? 0 : this.uploadId.hashCode();
        // Each field is folded in as res * 31 + hash, in the same order equals checks them, so
        // equal tickets always hash alike.
        int res = uploadIdHash * 31 + (this.blobId == null ? 0 : this.blobId.hashCode());
        res = res * 31 + (this.status == null ? 0 : this.status.hashCode());
        res = res * 31 + Integer.hashCode(this.chunkCount);
        return res * 31 + Integer.hashCode(this.maxChunkBytes);
    }

    public final String toString() {
        return "AttachmentUploadTicket(uploadId=" + this.uploadId + ", blobId=" + this.blobId + ", status=" + this.status + ", chunkCount=" + this.chunkCount + ", maxChunkBytes=" + this.maxChunkBytes + ")";
    }
}
