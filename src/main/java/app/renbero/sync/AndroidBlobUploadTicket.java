/*
 * Immutable reply describing an upload slot: the ids, a status string, the chunk count, the
 * per-chunk byte limit and an expiry. Equality and hashing cover all six fields; uploadId is the
 * one field whose hash treats null as 0.
 */
package app.renbero.sync;

public final class AndroidBlobUploadTicket {
   public final String uploadId;
   public final String blobId;
   public final String status;
   public final int chunkCount;
   public final int maxChunkBytes;
   public final long expiresAt;

   public AndroidBlobUploadTicket(String uploadId, String blobId, String status, int chunkCount, int maxChunkBytes, long expiresAt) {
      this.uploadId = uploadId;
      this.blobId = blobId;
      this.status = status;
      this.chunkCount = chunkCount;
      this.maxChunkBytes = maxChunkBytes;
      this.expiresAt = expiresAt;
   }

   /**
    * Checks the three strings before the three numbers and stops at the first difference. The
    * strings compare null-safely, so two tickets that both lack an uploadId can still be equal.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidBlobUploadTicket)) {
         return false;
      } else {
         if (!kotlin.jvm.internal.Intrinsics.areEqual(this.uploadId, ((AndroidBlobUploadTicket)other).uploadId)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.blobId, ((AndroidBlobUploadTicket)other).blobId)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.status, ((AndroidBlobUploadTicket)other).status)) {
            return false;
         } else if (this.chunkCount != ((AndroidBlobUploadTicket)other).chunkCount) {
            return false;
         } else if (this.maxChunkBytes != ((AndroidBlobUploadTicket)other).maxChunkBytes) {
            return false;
         } else {
            return this.expiresAt == ((AndroidBlobUploadTicket)other).expiresAt;
         }
      }
   }

   public int hashCode() {
      String uploadId = this.uploadId;
      // A null uploadId hashes to 0, which matches equals treating two null ids as equal; the
      // other fields then fold in with multiplier 31 in the order equals uses.
      int uploadHash = uploadId == null ? 0 : uploadId.hashCode();
      int blobHash = this.blobId.hashCode();
      int statusHash = this.status.hashCode();
      return ((((uploadHash * 31 + blobHash) * 31 + statusHash) * 31 + this.chunkCount) * 31 + this.maxChunkBytes) * 31
         + Long.hashCode(this.expiresAt);
   }

   /**
    * Appends the fields in declaration order; a null uploadId prints as the text null, because
    * that is what StringBuilder.append does with a null string.
    */
   public String toString() {
      String uploadId = this.uploadId;
      String blobId = this.blobId;
      String status = this.status;
      int chunkCount = this.chunkCount;
      int maxChunkBytes = this.maxChunkBytes;
      long expiresAt = this.expiresAt;
      StringBuilder builder = new StringBuilder("AndroidBlobUploadTicket(uploadId=");
      builder.append(uploadId);
      builder.append(", blobId=");
      builder.append(blobId);
      builder.append(", status=");
      builder.append(status);
      builder.append(", chunkCount=");
      builder.append(chunkCount);
      builder.append(", maxChunkBytes=");
      builder.append(maxChunkBytes);
      builder.append(", expiresAt=");
      builder.append(expiresAt);
      builder.append(")");
      return builder.toString();
   }
}
