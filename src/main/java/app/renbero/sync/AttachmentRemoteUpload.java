/*
 * Immutable state of one remote upload: its upload id, the blob it targets, a chunk count and a
 * received-chunk count. It is compared and hashed by all four fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentRemoteUpload {
    public final int chunkCount;
    public final int receivedChunks;
    public final String blobId;
    public final String uploadId;

    /**
     * The two counts come first in the signature, ahead of uploadId and blobId, unlike the field
     * order and the text order.
     */
    public AttachmentRemoteUpload(int chunkCount, int receivedChunks, String uploadId, String blobId) {
        this.uploadId = uploadId;
        this.blobId = blobId;
        this.chunkCount = chunkCount;
        this.receivedChunks = receivedChunks;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentRemoteUpload)) {
            return false;
        }
        AttachmentRemoteUpload attachmentRemoteUpload = (AttachmentRemoteUpload) obj;
        return Intrinsics.areEqual(this.uploadId, attachmentRemoteUpload.uploadId) && Intrinsics.areEqual(this.blobId, attachmentRemoteUpload.blobId) && this.chunkCount == attachmentRemoteUpload.chunkCount && this.receivedChunks == attachmentRemoteUpload.receivedChunks;
    }

    public int hashCode() {
        // uploadId's hash times 31 is mixed with blobId and then chunkCount using multiplier 31,
        // and receivedChunks is added last.
        return Integer.hashCode(this.receivedChunks) + app.renbero.internal.DigestMixer.mixInt(this.chunkCount, app.renbero.internal.DigestMixer.mix(this.uploadId.hashCode() * 31, 31, this.blobId), 31);
    }

    public String toString() {
        // The text lists uploadId, blobId, chunkCount and receivedChunks, which is not the
        // constructor's parameter order.
        StringBuilder builder = new StringBuilder("AttachmentRemoteUpload(uploadId=");
        builder.append(this.uploadId);
        builder.append(", blobId=");
        builder.append(this.blobId);
        builder.append(", chunkCount=");
        builder.append(this.chunkCount);
        builder.append(", receivedChunks=");
        return app.renbero.internal.DigestMixer.appendTail(builder, this.receivedChunks, ")");
    }
}
