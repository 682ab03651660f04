/*
 * Carries the description of one stored attachment: two ids, an epoch, byte sizes, chunk counts,
 * two hashes, a wrapped key, a name and a MIME type. The constructor rejects null only for the two
 * ids and the two hashes. equals, hashCode and toString treat the byte arrays by content. Two
 * manifests built from separate arrays holding the same bytes are therefore equal and hash alike.
 */
package app.vault.wire;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class AttachmentManifest {
    public final byte[] blobId;
    public final byte[] fileId;
    public final long epoch;
    public final long byteCount;
    public final long plaintextBytes;
    public final int chunkCount;
    public final int vaultChunkBytes;
    public final int vaultChunkCount;
    public final byte[] cipherHash;
    public final byte[] plaintextHash;
    public final byte[] wrappedKey;
    public final String name;
    public final String mime;

    public AttachmentManifest(byte[] blobId, byte[] fileId, long epoch, long byteCount,
            long plaintextBytes, int chunkCount, int vaultChunkBytes, int vaultChunkCount,
            byte[] cipherHash, byte[] plaintextHash,
            byte[] wrappedKey, String name, String mime) {
        // wrappedKey, name and mime are not checked and may be null. equals, hashCode and toString
        // all accept null for them: Arrays.equals matches two nulls, Arrays.hashCode gives 0 and
        // Arrays.toString prints "null".
        Intrinsics.checkNotNullParameter(blobId, "blobId");
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(cipherHash, "cipherHash");
        Intrinsics.checkNotNullParameter(plaintextHash, "plaintextHash");
        // The arrays are kept by reference, not copied. Later writes to the caller's arrays show
        // through this object and change its hash code.
        this.blobId = blobId;
        this.fileId = fileId;
        this.epoch = epoch;
        this.byteCount = byteCount;
        this.plaintextBytes = plaintextBytes;
        this.chunkCount = chunkCount;
        this.vaultChunkBytes = vaultChunkBytes;
        this.vaultChunkCount = vaultChunkCount;
        this.cipherHash = cipherHash;
        this.plaintextHash = plaintextHash;
        this.wrappedKey = wrappedKey;
        this.name = name;
        this.mime = mime;
    }

    @Override public boolean equals(Object o) {
        // No identity shortcut is taken. A null or a different type fails the instanceof test and
        // returns false.
        if (!(o instanceof AttachmentManifest)) return false;
        AttachmentManifest x = (AttachmentManifest) o;
        return Arrays.equals(blobId, x.blobId) && Arrays.equals(fileId, x.fileId)
                && epoch == x.epoch && byteCount == x.byteCount
                && plaintextBytes == x.plaintextBytes
                && chunkCount == x.chunkCount && vaultChunkBytes == x.vaultChunkBytes
                && vaultChunkCount == x.vaultChunkCount
                && Arrays.equals(cipherHash, x.cipherHash)
                && Arrays.equals(plaintextHash, x.plaintextHash)
                && Arrays.equals(wrappedKey, x.wrappedKey)
                && Intrinsics.areEqual(name, x.name) && Intrinsics.areEqual(mime, x.mime);
    }

    @Override public int hashCode() {
        // Folds the fields in the same order equals compares them, using the multiplier 31, so
        // equal manifests hash alike. Example: an empty blobId hashes to 1, and an empty fileId
        // then gives 31 * 1 + 1 = 32.
        int result = Arrays.hashCode(blobId);
        result = 31 * result + Arrays.hashCode(fileId);
        result = 31 * result + Long.hashCode(epoch);
        result = 31 * result + Long.hashCode(byteCount);
        result = 31 * result + Long.hashCode(plaintextBytes);
        // An int is its own hash, so the int fields are added as they are.
        result = 31 * result + chunkCount;
        result = 31 * result + vaultChunkBytes;
        result = 31 * result + vaultChunkCount;
        result = 31 * result + Arrays.hashCode(cipherHash);
        result = 31 * result + Arrays.hashCode(plaintextHash);
        result = 31 * result + Arrays.hashCode(wrappedKey);
        // A null name or mime adds 0, which matches Intrinsics.areEqual treating two nulls as
        // equal.
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return 31 * result + (mime == null ? 0 : mime.hashCode());
    }

    @Override public String toString() {
        // Arrays.toString prints each array as a list of signed decimal bytes, for example [1,
        // -2].
        return "AttachmentManifest(blobId=" + Arrays.toString(blobId)
                + ", fileId=" + Arrays.toString(fileId)
                + ", epoch=" + epoch + ", byteCount=" + byteCount
                + ", plaintextBytes=" + plaintextBytes
                + ", chunkCount=" + chunkCount + ", vaultChunkBytes=" + vaultChunkBytes
                + ", vaultChunkCount=" + vaultChunkCount
                + ", cipherHash=" + Arrays.toString(cipherHash)
                + ", plaintextHash=" + Arrays.toString(plaintextHash)
                + ", wrappedKey=" + Arrays.toString(wrappedKey)
                + ", name=" + name + ", mime=" + mime + ")";
    }
}
