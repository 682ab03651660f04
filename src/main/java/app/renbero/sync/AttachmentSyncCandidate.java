/*
 * Immutable description of a local attachment offered for sync: file id in hex, name, MIME type,
 * plaintext size and hash, chunk size and count, and the content key bytes. equals compares every
 * field, the key by content; hashCode uses a subset, and toString hides the key.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class AttachmentSyncCandidate {
    /**
     * The constructor stores the caller's array reference without copying, so later changes to
     * that array show through here and in equals.
     */
    public final byte[] contentKey;
    public final int chunkCount;
    public final int chunkSize;
    public final String fileIdHex;
    public final String mime;
    public final String name;
    public final long plaintextBytes;
    public final String plaintextHash;

    public AttachmentSyncCandidate(String fileIdHex, String name, String mime, long plaintextBytes, String plaintextHash, int chunkSize, int chunkCount, byte[] contentKey) {
        // Only fileIdHex is required to be non-null; the other references may be null.
        Intrinsics.checkNotNullParameter(fileIdHex, "fileIdHex");
        this.fileIdHex = fileIdHex;
        this.name = name;
        this.mime = mime;
        this.plaintextBytes = plaintextBytes;
        this.plaintextHash = plaintextHash;
        this.chunkSize = chunkSize;
        this.chunkCount = chunkCount;
        this.contentKey = contentKey;
    }

    public boolean equals(Object obj) {
        // There is no identity shortcut, and a null argument fails instanceof and returns false.
        if (obj instanceof AttachmentSyncCandidate) {
            AttachmentSyncCandidate attachmentSyncCandidate = (AttachmentSyncCandidate) obj;
            return Intrinsics.areEqual(this.fileIdHex, attachmentSyncCandidate.fileIdHex) && Intrinsics.areEqual(this.name, attachmentSyncCandidate.name) && Intrinsics.areEqual(this.mime, attachmentSyncCandidate.mime) && this.plaintextBytes == attachmentSyncCandidate.plaintextBytes && Intrinsics.areEqual(this.plaintextHash, attachmentSyncCandidate.plaintextHash) && this.chunkSize == attachmentSyncCandidate.chunkSize && this.chunkCount == attachmentSyncCandidate.chunkCount && Arrays.equals(this.contentKey, attachmentSyncCandidate.contentKey);
        }
        return false;
    }

    public int hashCode() {
        // Uses only fileIdHex, plaintextHash and chunkCount, all of which equals compares, so
        // equal candidates still hash equal; candidates differing only in name or key collide.
        return app.renbero.internal.DigestMixer.mix(this.fileIdHex.hashCode() * 31, 31, this.plaintextHash) + this.chunkCount;
    }

    public String toString() {
        // toString leaves out the content key bytes.
        String arrays = this.contentKey == null ? "null" : "<redacted>";
        return "AttachmentSyncCandidate(fileIdHex=" + this.fileIdHex + ", name=" + this.name + ", mime=" + this.mime + ", plaintextBytes=" + this.plaintextBytes + ", plaintextHash=" + this.plaintextHash + ", chunkSize=" + this.chunkSize + ", chunkCount=" + this.chunkCount + ", contentKey=" + arrays + ")";
    }
}
