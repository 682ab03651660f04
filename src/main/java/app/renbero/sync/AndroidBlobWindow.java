/*
 * Immutable result of one ranged blob read: the blob id, where the range starts and how many bytes
 * it covers, a cipher hash, an epoch, the raw chunk bytes and an end-of-blob flag. BlobReadWindow
 * builds it from a server reply. Equality checks the fields in declaration order; hashing and the
 * text form read the chunk's contents through java.util.Arrays.
 */
package app.renbero.sync;

import java.util.Arrays;

public final class AndroidBlobWindow {
   public final String blobId;
   public final long offset;
   public final long byteCount;
   public final String cipherHash;
   public final long epoch;
   /**
    * Holds the array that was passed in, not a copy, so the bytes can still be changed through the
    * caller's reference.
    */
   public final byte[] chunk;
   /**
    * True when the reply marked this range as the last one; BlobReadWindow uses false when the
    * reply leaves the flag out.
    */
   public final boolean eof;

   public AndroidBlobWindow(String blobId, long offset, long byteCount, String cipherHash, long epoch, byte[] chunk, boolean eof) {
      this.blobId = blobId;
      this.offset = offset;
      this.byteCount = byteCount;
      this.cipherHash = cipherHash;
      this.epoch = epoch;
      this.chunk = chunk;
      this.eof = eof;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidBlobWindow)) {
         return false;
      } else {
         if (!kotlin.jvm.internal.Intrinsics.areEqual(this.blobId, ((AndroidBlobWindow)other).blobId)) {
            return false;
         } else if (this.offset != ((AndroidBlobWindow)other).offset) {
            return false;
         } else if (this.byteCount != ((AndroidBlobWindow)other).byteCount) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cipherHash, ((AndroidBlobWindow)other).cipherHash)) {
            return false;
         } else if (this.epoch != ((AndroidBlobWindow)other).epoch) {
            // The array is compared through kotlin.jvm.internal.Intrinsics.areEqual; hashCode uses Arrays.hashCode, which depends
            // on content.
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.chunk, ((AndroidBlobWindow)other).chunk)) {
            return false;
         } else {
            return this.eof == ((AndroidBlobWindow)other).eof;
         }
      }
   }

   /**
    * Folds seven fields with multiplier 31. The chunk adds Arrays.hashCode, which is 1 for an
    * empty array, and the flag adds Boolean.hashCode, which is 1231 for true and 1237 for false.
    */
   public int hashCode() {
      return ((
               (
                        ((this.blobId.hashCode() * 31 + Long.hashCode(this.offset)) * 31 + Long.hashCode(this.byteCount)) * 31
                           + this.cipherHash.hashCode()
                     )
                     * 31
                  + Long.hashCode(this.epoch)
            )
            * 31
            + Arrays.hashCode(this.chunk)
         ) * 31
         + Boolean.hashCode(this.eof);
   }

   public String toString() {
      String blobId = this.blobId;
      long offset = this.offset;
      long byteCount = this.byteCount;
      String cipherHash = this.cipherHash;
      long epoch = this.epoch;
      // Arrays.toString renders the bytes as a list such as [1, -2, 3]; appending the array itself
      // would print only its type and identity hash.
      String chunk = Arrays.toString(this.chunk);
      boolean eof = this.eof;
      StringBuilder builder = new StringBuilder("AndroidBlobWindow(blobId=");
      builder.append(blobId);
      builder.append(", offset=");
      builder.append(offset);
      builder.append(", byteCount=");
      builder.append(byteCount);
      builder.append(", cipherHash=");
      builder.append(cipherHash);
      builder.append(", epoch=");
      builder.append(epoch);
      builder.append(", chunk=");
      builder.append(chunk);
      builder.append(", eof=");
      builder.append(eof);
      builder.append(")");
      return builder.toString();
   }
}
