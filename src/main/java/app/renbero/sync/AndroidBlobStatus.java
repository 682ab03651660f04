/*
 * Immutable value holding a storage snapshot: a byte quota, used and reserved byte counts, the
 * largest chunk size, and two lists named blobs and uploads. Equality, hashing and text form all
 * cover the same six fields in the same order, so two snapshots with equal numbers and equal lists
 * compare and hash alike.
 */
package app.renbero.sync;

public final class AndroidBlobStatus {
   public final long quotaBytes;
   public final long usedBytes;
   public final long reservedBytes;
   public final int maxChunkBytes;
   /**
    * The lists are stored as passed in, so a caller that later changes one also changes this
    * snapshot's equality and hash.
    */
   public final java.util.List blobs;
   public final java.util.List uploads;

   public AndroidBlobStatus(long quotaBytes, long usedBytes, long reservedBytes, int maxChunkBytes, java.util.List blobs, java.util.List uploads) {
      super();
      this.quotaBytes = quotaBytes;
      this.usedBytes = usedBytes;
      this.reservedBytes = reservedBytes;
      this.maxChunkBytes = maxChunkBytes;
      this.blobs = blobs;
      this.uploads = uploads;
   }

   /**
    * Identity short-circuits to true; otherwise the scalar fields are compared before the two
    * collections, via kotlin.jvm.internal.Intrinsics.areEqual.
    */
   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof AndroidBlobStatus)) {
            return false;
         }

         AndroidBlobStatus that = (AndroidBlobStatus)other;
         if (this.quotaBytes != that.quotaBytes
            || this.usedBytes != that.usedBytes
            || this.reservedBytes != that.reservedBytes
            || this.maxChunkBytes != that.maxChunkBytes
            || !kotlin.jvm.internal.Intrinsics.areEqual(this.blobs, that.blobs)
            || !kotlin.jvm.internal.Intrinsics.areEqual(this.uploads, that.uploads)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Folds the six fields left to right with multiplier 31, in the same order equals checks them;
    * quotaBytes is weighted by 31^5 and uploads by 1.
    */
   public int hashCode() {
      return (
               (((Long.hashCode(this.quotaBytes) * 31 + Long.hashCode(this.usedBytes)) * 31 + Long.hashCode(this.reservedBytes)) * 31 + this.maxChunkBytes) * 31
                  + this.blobs.hashCode()
            )
            * 31
         + this.uploads.hashCode();
   }

   /**
    * Copies the fields to locals, then appends them in declaration order; each list prints through
    * its own toString.
    */
   public String toString() {
      long quotaBytes = this.quotaBytes;
      long usedBytes = this.usedBytes;
      long reservedBytes = this.reservedBytes;
      int maxChunkBytes = this.maxChunkBytes;
      java.util.List blobs = this.blobs;
      java.util.List uploads = this.uploads;
      StringBuilder builder = new StringBuilder("AndroidBlobStatus(quotaBytes=");
      builder.append(quotaBytes);
      builder.append(", usedBytes=");
      builder.append(usedBytes);
      builder.append(", reservedBytes=");
      builder.append(reservedBytes);
      builder.append(", maxChunkBytes=");
      builder.append(maxChunkBytes);
      builder.append(", blobs=");
      builder.append(blobs);
      builder.append(", uploads=");
      builder.append(uploads);
      builder.append(")");
      return builder.toString();
   }
}
