/*
 * Immutable result of one attachment download: its sync status, the blob id, byte and chunk counts
 * and a message, with value-based equals, hashCode and toString over all five fields.
 */
package app.renbero.sync;

import app.renbero.account.AttachmentSyncStatus;

public final class AttachmentDownloadOutcome {
    public final AttachmentSyncStatus status;
    public final String blobId;
    public final long bytes;
    public final int chunks;
    public final String message;

    /**
     * No argument is checked, so status, blobId or message may be stored as null.
     */
    public AttachmentDownloadOutcome(AttachmentSyncStatus status, String blobId, long bytes, int chunks, String message) {
        this.status = status;
        this.blobId = blobId;
        this.bytes = bytes;
        this.chunks = chunks;
        this.message = message;
    }

    /**
     * status is compared by identity, while blobId and message use a null-safe check.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentDownloadOutcome)) {
            return false;
        }
        AttachmentDownloadOutcome attachmentDownloadOutcome = (AttachmentDownloadOutcome) obj;
        return this.status == attachmentDownloadOutcome.status && kotlin.jvm.internal.Intrinsics.areEqual(this.blobId, attachmentDownloadOutcome.blobId) && this.bytes == attachmentDownloadOutcome.bytes && this.chunks == attachmentDownloadOutcome.chunks && kotlin.jvm.internal.Intrinsics.areEqual(this.message, attachmentDownloadOutcome.message);
    }

    /**
     * Calls hashCode on message and status directly, so unlike equals it needs both to be
     * non-null.
     */
    public final int hashCode() {
        return this.message.hashCode() + app.renbero.internal.DigestMixer.mixInt(this.chunks, app.renbero.internal.DigestMixer.mixLong(this.bytes, app.renbero.internal.DigestMixer.mix(this.status.hashCode() * 31, 31, this.blobId), 31), 31);
    }

    /**
     * Lists the fields in the same order as the constructor takes them.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("AttachmentDownloadOutcome(status=");
        sb.append(this.status);
        sb.append(", blobId=");
        sb.append(this.blobId);
        sb.append(", bytes=");
        sb.append(this.bytes);
        sb.append(", chunks=");
        sb.append(this.chunks);
        sb.append(", message=");
        return app.renbero.internal.DigestMixer.appendTail(sb, this.message, ")");
    }
}
