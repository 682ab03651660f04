/*
 * Value pair of a target ephemeral key and a nonce, compared, hashed and printed by array
 * contents.
 */
package app.sorting;

import java.util.Arrays;

public final class IdentityTransferOffer {
   public final byte[] targetEphemeral;
   public final byte[] nonce;

   public IdentityTransferOffer(byte[] targetEphemeral, byte[] nonce) {
      super();
      // Stores the caller's arrays without copying or length checks, so equality follows any later
      // change to their bytes.
      this.targetEphemeral = targetEphemeral;
      this.nonce = nonce;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof IdentityTransferOffer)) return false;
      IdentityTransferOffer that = (IdentityTransferOffer) other;
      return Arrays.equals(this.targetEphemeral, that.targetEphemeral) && Arrays.equals(this.nonce, that.nonce);
   }

   @Override
   public int hashCode() {
      // Combines the two content hashes with multiplier 31; a null array contributes 0.
      int result = Arrays.hashCode(this.targetEphemeral);
      result = 31 * result + Arrays.hashCode(this.nonce);
      return result;
   }

   public String toString() {
      return "IdentityTransferOffer(targetEphemeral=" + Arrays.toString(this.targetEphemeral) + ", nonce=" + Arrays.toString(this.nonce) + ")";
   }
}
