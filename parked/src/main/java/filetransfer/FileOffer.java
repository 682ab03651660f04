/*
 * Holds an immutable description of a file offered for transfer: its id, an 8-byte origin device
 * id, name and MIME type, size and chunking, creation and expiry times, a 32-byte content hash, an
 * optional signature and an optional logical id. The constructor first assigns every field and
 * then checks the values, throwing IllegalArgumentException at the first rule broken. copy$default
 * builds a changed copy through that same constructor, so each copy is checked again. equals,
 * hashCode and toString walk all twelve fields in declaration order.
 */
package filetransfer;

import app.galrabex.FileLimits;

import app.renbero.internal.DigestMixer;

import runtime.Intrinsics;

import java.util.Arrays;

/**
 * Fields are public and final, but the byte arrays are stored exactly as passed in, so they are
 * shared with the caller rather than copied.
 */
public final class FileOffer implements FileRef {

    @Override
    public final boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof FileOffer)) {
            return false;
        }
        FileOffer other = (FileOffer) o;
        FileId otherFileId = other.fileId;
        // Fields are compared in declaration order and the first difference returns false. Object
        // and array fields go through Intrinsics.areEqual, and primitives through !=.
        if (!Intrinsics.areEqual(this.fileId, otherFileId)) {
            return false;
        }
        if (!Intrinsics.areEqual(originDeviceId, other.originDeviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(displayName, other.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(detectedMime, other.detectedMime)) {
            return false;
        }
        if (byteCount != other.byteCount) {
            return false;
        }
        if (chunkSize != other.chunkSize) {
            return false;
        }
        if (chunkCount != other.chunkCount) {
            return false;
        }
        if (createdAtMs != other.createdAtMs) {
            return false;
        }
        if (expiresAtMs != other.expiresAtMs) {
            return false;
        }
        if (!Intrinsics.areEqual(contentSha256, other.contentSha256)) {
            return false;
        }
        if (!Intrinsics.areEqual(originSignature, other.originSignature)) {
            return false;
        }
        if (!Intrinsics.areEqual(logicalFileId, other.logicalFileId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the content hash of fileId.bytes times 31, then folds in originDeviceId,
        // displayName and detectedMime through helper calls, each with factor 31.
        int hashThroughMime = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(DigestMixer.mixHash(Arrays.hashCode(this.fileId.bytes)
                * 31, 31, this.originDeviceId), 31, displayName), 31, this.detectedMime);
        // The numeric fields are folded in next, in the same order that equals checks them.
        int hashThroughByteCount = com.google.crypto.tink.shaded.protobuf.a_2.e(this.byteCount, hashThroughMime, 31);
        int hashThroughChunkSize = com.google.crypto.tink.shaded.protobuf.a_2.b(chunkSize, hashThroughByteCount, 31);
        int hashThroughChunkCount = com.google.crypto.tink.shaded.protobuf.a_2.b(chunkCount, hashThroughChunkSize, 31);
        int hashThroughCreatedAt = com.google.crypto.tink.shaded.protobuf.a_2.e(createdAtMs, hashThroughChunkCount, 31);
        int hashThroughSignature = DigestMixer.mixHash(DigestMixer.mixHash(com.google.crypto.tink.shaded.protobuf.a_2.e(expiresAtMs, hashThroughCreatedAt, 31), 31, contentSha256), 31, originSignature);
        byte[] logicalFileId = this.logicalFileId;
        // A null logicalFileId adds 0; otherwise its array content hash is added.
        return hashThroughSignature + (logicalFileId == null ? 0 : Arrays.hashCode(logicalFileId));
    }

    @Override
    public final java.lang.String toString() {
        // Arrays.toString makes the output show array contents instead of array identities, and a
        // null logicalFileId prints as "null".
        java.lang.String originDeviceIdText = Arrays.toString(originDeviceId);
        java.lang.String contentSha256Text = Arrays.toString(contentSha256);
        java.lang.String originSignatureText = Arrays.toString(originSignature);
        java.lang.String logicalFileIdText = Arrays.toString(logicalFileId);
        StringBuilder builder = new StringBuilder("FileOffer(fileId=");
        builder.append(fileId);
        builder.append(", originDeviceId=");
        builder.append(originDeviceIdText);
        builder.append(", displayName=");
        builder.append(displayName);
        builder.append(", detectedMime=");
        builder.append(detectedMime);
        builder.append(", byteCount=");
        builder.append(byteCount);
        builder.append(", chunkSize=");
        builder.append(chunkSize);
        builder.append(", chunkCount=");
        builder.append(chunkCount);
        builder.append(", createdAtMs=");
        builder.append(createdAtMs);
        builder.append(", expiresAtMs=");
        builder.append(expiresAtMs);
        builder.append(", contentSha256=");
        builder.append(contentSha256Text);
        // The last two labels and their values are passed to DigestMixer.appendAll in output
        // order.
        DigestMixer.appendAll(builder, ", originSignature=", originSignatureText, ", logicalFileId=", logicalFileIdText);
        return builder.append(")").toString();
    }

    public final FileId fileId;

    /**
     * Must be exactly 8 bytes.
     */
    public final byte[] originDeviceId;

    public final java.lang.String displayName;

    public final java.lang.String detectedMime;

    /**
     * Must be non-negative; together with chunkSize it fixes the only chunkCount the constructor
     * accepts.
     */
    public final long byteCount;

    /**
     * Accepted range is 1024 through 49152 inclusive.
     */
    public final int chunkSize;

    public final int chunkCount;

    /**
     * Milliseconds; must be non-negative, and expiresAtMs must be strictly later by at most
     * 2592000000.
     */
    public final long createdAtMs;

    public final long expiresAtMs;

    public final byte[] contentSha256;

    public final byte[] originSignature;

    /**
     * Either null or exactly 16 bytes, just as originSignature must be either empty or 64 bytes.
     */
    public final byte[] logicalFileId;

    public FileOffer(FileId fileId, byte[] originDeviceId, java.lang.String displayName, java.lang.String detectedMime, long byteCount, int chunkSize, int chunkCount, long createdAtMs, long expiresAtMs, byte[] contentSha256, byte[] originSignature, byte[] logicalFileId) {
        super();
        Intrinsics.checkNotNullParameter(originDeviceId, "originDeviceId");
        this.fileId = fileId;
        this.originDeviceId = originDeviceId;
        this.displayName = displayName;
        this.detectedMime = detectedMime;
        this.byteCount = byteCount;
        this.chunkSize = chunkSize;
        this.chunkCount = chunkCount;
        this.createdAtMs = createdAtMs;
        this.expiresAtMs = expiresAtMs;
        this.contentSha256 = contentSha256;
        this.originSignature = originSignature;
        this.logicalFileId = logicalFileId;
        // All checks run after assignment; a failing check throws before the constructor returns,
        // so no instance is produced.
        if (originDeviceId.length != 8) {
            throw new IllegalArgumentException("origin device id must be 8 bytes");
        }
        FileLimits.validateDisplayName(displayName);
        FileLimits.validateMime(detectedMime);
        if (byteCount < 0L) {
            throw new IllegalArgumentException("file byte count must be non-negative");
        }
        // Example: 1024 and 49152 pass, while 1023 and 49153 throw.
        if (1024 > chunkSize || chunkSize >= 49153) {
            throw new IllegalArgumentException("invalid chunk size");
        }
        // chunkCount is not computed here; the caller must pass exactly the value that
        // FileLimits.chunkCount returns for this chunkSize and byteCount.
        if (chunkCount != FileLimits.chunkCount(chunkSize, byteCount)) {
            throw new IllegalArgumentException("chunk count does not match file size");
        }
        // Example: created 0 with expiry 0 throws because expiry must be strictly later, while
        // created 0 with expiry 1 passes.
        if (createdAtMs < 0L || expiresAtMs <= createdAtMs) {
            throw new IllegalArgumentException("invalid file lifetime");
        }
        // At most 30 days between creation and expiry.
        if (expiresAtMs - createdAtMs > 2592000000L) {
            // Example: created 1000 with expiry 2592001000 sits exactly at the limit and passes,
            // while expiry 2592001001 throws.
            throw new IllegalArgumentException("file lifetime too long");
        }
        if (contentSha256.length != 32) {
            throw new IllegalArgumentException("content hash must be 32 bytes");
        }
        if (originSignature.length != 0 && originSignature.length != 64) {
            throw new IllegalArgumentException("origin signature must be empty or 64 bytes");
        }
        if (logicalFileId != null && logicalFileId.length != 16) {
            throw new IllegalArgumentException("logical file id must be null or 16 bytes");
        }
    }

    // Bits of mask choose which values are taken from offer instead of the arguments.
    public static FileOffer copy$default(FileOffer offer, FileId fileId, byte[] originDeviceId, long createdAtMs, long expiresAtMs, byte[] originSignature, byte[] logicalFileId, int mask) {
        // Bit 1 keeps fileId, bit 2 originDeviceId, 0x80 createdAtMs, 0x100 expiresAtMs, 0x400
        // originSignature and 0x800 logicalFileId, and any other bit has no effect. Example: mask
        // 0x181 keeps fileId and both timestamps from offer and takes the device id, signature and
        // logical id from the arguments.
        FileId newFileId = (mask & 1) != 0 ? offer.fileId : fileId;
        byte[] newOriginDeviceId;
        if ((mask & 2) != 0) {
            newOriginDeviceId = offer.originDeviceId;
        } else {
            newOriginDeviceId = originDeviceId;
        }
        // displayName, detectedMime, contentSha256, byteCount, chunkSize and chunkCount always
        // come from offer, so a copy cannot change size, chunking or content hash.
        java.lang.String displayName = offer.displayName;
        java.lang.String detectedMime = offer.detectedMime;
        long newCreatedAtMs = (mask & 0x80) != 0 ? offer.createdAtMs : createdAtMs;
        long newExpiresAtMs = (mask & 0x100) != 0 ? offer.expiresAtMs : expiresAtMs;
        byte[] contentSha256 = offer.contentSha256;
        byte[] newOriginSignature = (mask & 0x400) != 0 ? offer.originSignature : originSignature;
        byte[] newLogicalFileId = (mask & 0x800) != 0 ? offer.logicalFileId : logicalFileId;
        // These checks apply to the values after the mask is resolved, not to the raw arguments.
        Intrinsics.checkNotNullParameter(newOriginDeviceId, "originDeviceId");
        Intrinsics.checkNotNullParameter(newOriginSignature, "originSignature");
        // Going through the constructor re-runs every validation. For example, a new expiresAtMs
        // more than 2592000000 ms after the kept createdAtMs throws.
        return new FileOffer(newFileId, newOriginDeviceId, displayName, detectedMime, offer.byteCount, offer.chunkSize, offer.chunkCount, newCreatedAtMs, newExpiresAtMs, contentSha256, newOriginSignature, newLogicalFileId);
    }

    @Override
    public final FileId getFileId() {
        return fileId;
    }
}
