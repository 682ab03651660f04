/*
 * Immutable record of one chunked upload in progress: its upload and blob ids, how many chunks it
 * expects, how many have arrived, and an expiry time; equality and hashing cover all five fields.
 */
package app.renbero.sync;

public final class AndroidBlobUploadRecord {
   public final String uploadId;
   public final String blobId;
   public final int chunkCount;
   public final int receivedChunks;
   public final long expiresAt;

   /**
    * The parameters come in a different order from the fields: the three numbers first, then
    * uploadId and blobId. A call that passes the ids first does not compile, so the values cannot
    * be silently swapped.
    */
   public AndroidBlobUploadRecord(int chunkCount, int receivedChunks, long expiresAt, String uploadId, String blobId) {
      this.uploadId = uploadId;
      this.blobId = blobId;
      this.chunkCount = chunkCount;
      this.receivedChunks = receivedChunks;
      this.expiresAt = expiresAt;
   }

   /**
    * Compares the ids first, then the two counts, then the expiry, and returns false at the first
    * mismatch.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidBlobUploadRecord)) {
         return false;
      } else {
         if (!kotlin.jvm.internal.Intrinsics.areEqual(this.uploadId, ((AndroidBlobUploadRecord)other).uploadId)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.blobId, ((AndroidBlobUploadRecord)other).blobId)) {
            return false;
         } else if (this.chunkCount != ((AndroidBlobUploadRecord)other).chunkCount) {
            return false;
         } else if (this.receivedChunks != ((AndroidBlobUploadRecord)other).receivedChunks) {
            return false;
         } else {
            return this.expiresAt == ((AndroidBlobUploadRecord)other).expiresAt;
         }
      }
   }

   /**
    * Combines the fields with multiplier 31 in the same order equals checks them, so equal records
    * hash alike.
    */
   public int hashCode() {
      return (((this.uploadId.hashCode() * 31 + this.blobId.hashCode()) * 31 + this.chunkCount) * 31 + this.receivedChunks) * 31
         + Long.hashCode(this.expiresAt);
   }

   public String toString() {
      String uploadId = this.uploadId;
      String blobId = this.blobId;
      int chunkCount = this.chunkCount;
      int receivedChunks = this.receivedChunks;
      long expiresAt = this.expiresAt;
      StringBuilder builder = new StringBuilder("AndroidBlobUploadRecord(uploadId=");
      builder.append(uploadId);
      builder.append(", blobId=");
      builder.append(blobId);
      builder.append(", chunkCount=");
      builder.append(chunkCount);
      builder.append(", receivedChunks=");
      builder.append(receivedChunks);
      builder.append(", expiresAt=");
      builder.append(expiresAt);
      builder.append(")");
      return builder.toString();
   }
}
