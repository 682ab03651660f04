/*
 * Value pair of an IV and a ciphertext, with equality and hashing by array contents.
 */
package app.sorting;

import java.util.Arrays;

public final class IdentityTransferBundle {
   public final byte[] iv;
   public final byte[] ciphertext;

   public IdentityTransferBundle(byte[] iv, byte[] ciphertext) {
      super();
      this.iv = iv;
      this.ciphertext = ciphertext;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof IdentityTransferBundle)) return false;
      IdentityTransferBundle that = (IdentityTransferBundle) other;
      // Compares contents, so two bundles built from separate arrays with the same bytes are
      // equal; two null arrays also match.
      return Arrays.equals(this.iv, that.iv) && Arrays.equals(this.ciphertext, that.ciphertext);
   }

   @Override
   public int hashCode() {
      // Null arrays hash as 0, so neither field needs to be set for hashing.
      int result = Arrays.hashCode(this.iv);
      result = 31 * result + Arrays.hashCode(this.ciphertext);
      return result;
   }

   public String toString() {
      return "IdentityTransferBundle(iv=" + Arrays.toString(this.iv) + ", ciphertext=" + Arrays.toString(this.ciphertext) + ")";
   }
}
