/*
 * Immutable description of a planned attachment upload, giving the blob, its epoch, expected size,
 * chunk layout and an optional cipher hash. It is compared and hashed as a value over all six
 * fields. toString prints the fields in declaration order.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentUploadPlan {
    public final String blobId;
    public final long epoch;
    public final long expectedBytes;
    public final int chunkCount;
    public final int chunkSize;
    public final String cipherHash;

    public AttachmentUploadPlan(String blobId, long epoch, long expectedBytes,
                                int chunkCount, int chunkSize, String cipherHash) {
        // Only blobId is null-checked; cipherHash may be null until it is known.
        Intrinsics.checkNotNullParameter(blobId, "blobId");
        this.blobId = blobId;
        this.epoch = epoch;
        this.expectedBytes = expectedBytes;
        this.chunkCount = chunkCount;
        this.chunkSize = chunkSize;
        this.cipherHash = cipherHash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AttachmentUploadPlan)) return false;
        AttachmentUploadPlan that = (AttachmentUploadPlan) other;
        if (!Intrinsics.areEqual(this.blobId, that.blobId)) return false;
        if (this.epoch != that.epoch) return false;
        if (this.expectedBytes != that.expectedBytes) return false;
        if (this.chunkCount != that.chunkCount) return false;
        if (this.chunkSize != that.chunkSize) return false;
        // cipherHash is compared null-safely, so two plans that both lack it can still be equal.
        return Intrinsics.areEqual(this.cipherHash, that.cipherHash);
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with blobId, which the constructor guarantees is non-null, then mixes the
        // numeric fields in order with multiplier 31. A null cipherHash adds 0, so the hash stays
        // defined before cipherHash is known.
        int h = blobId.hashCode() * 31;
        h = app.renbero.internal.DigestMixer.mixLong(epoch, h, 31);
        h = app.renbero.internal.DigestMixer.mixLong(expectedBytes, h, 31);
        h = app.renbero.internal.DigestMixer.mixInt(chunkCount, h, 31);
        h = app.renbero.internal.DigestMixer.mixInt(chunkSize, h, 31);
        h = h + (cipherHash == null ? 0 : cipherHash.hashCode());
        return h;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AttachmentUploadPlan(blobId=");
        sb.append(blobId);
        sb.append(", epoch=");
        sb.append(epoch);
        sb.append(", expectedBytes=");
        sb.append(expectedBytes);
        sb.append(", chunkCount=");
        sb.append(chunkCount);
        sb.append(", chunkSize=");
        sb.append(chunkSize);
        sb.append(", cipherHash=");
        // cipherHash is the only field not appended directly. It goes last, through
        // DigestMixer.appendFinal with the closing parenthesis.
        return DigestMixer.appendFinal(sb, cipherHash, ")");
    }
}
