/*
 * Immutable description of one slice read from a stored blob: blob id, offset, byte count, cipher
 * hash, the chunk bytes themselves and an end-of-file flag. equals and hashCode cover all six
 * fields, and toString prints the chunk contents in full.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class AttachmentReadWindow {
    public final long byteCount;
    public final String blobId;
    public final String cipherHash;
    public final boolean eof;
    public final long offset;
    public final byte[] chunk;

    public AttachmentReadWindow(String blobId, long offset, long byteCount, String cipherHash, byte[] chunk, boolean eof) {
        this.blobId = blobId;
        this.offset = offset;
        this.byteCount = byteCount;
        this.cipherHash = cipherHash;
        this.chunk = chunk;
        this.eof = eof;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentReadWindow)) {
            return false;
        }
        AttachmentReadWindow attachmentReadWindow = (AttachmentReadWindow) obj;
        return Intrinsics.areEqual(this.blobId, attachmentReadWindow.blobId) && this.offset == attachmentReadWindow.offset && this.byteCount == attachmentReadWindow.byteCount && Intrinsics.areEqual(this.cipherHash, attachmentReadWindow.cipherHash) && Intrinsics.areEqual(this.chunk, attachmentReadWindow.chunk) && this.eof == attachmentReadWindow.eof;
    }

    public int hashCode() {
        // Chains blobId, offset, byteCount, cipherHash and chunk in constructor order with
        // multiplier 31, then adds eof's hash at the end.
        return Boolean.hashCode(this.eof) + DigestMixer.mixBytes(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.byteCount, app.renbero.internal.DigestMixer.mixLong(this.offset, this.blobId.hashCode() * 31, 31), 31), 31, this.cipherHash), 31, this.chunk);
    }

    public String toString() {
        // Arrays.toString lists every byte, so large chunks yield long strings; a null chunk
        // prints as "null".
        String arrays = Arrays.toString(this.chunk);
        StringBuilder builder = new StringBuilder("AttachmentReadWindow(blobId=");
        builder.append(this.blobId);
        builder.append(", offset=");
        builder.append(this.offset);
        builder.append(", byteCount=");
        builder.append(this.byteCount);
        builder.append(", cipherHash=");
        // cipherHash, the chunk text and eof are appended through DigestMixer helpers instead of
        // direct appends, ending with the closing parenthesis.
        DigestMixer.appendFields(builder, this.cipherHash, ", chunk=", arrays, ", eof=");
        return app.renbero.internal.DigestMixer.appendTail(builder, this.eof, ")");
    }
}
