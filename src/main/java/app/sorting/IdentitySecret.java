/*
 * Immutable holder of a noise static key, a signing seed and a profile label, compared and hashed
 * by array contents rather than array identity.
 */
package app.sorting;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class IdentitySecret {
   public final byte[] noiseStatic;
   public final byte[] signingSeed;
   public final String profileLabel;

   public IdentitySecret(
      String profileLabel,
      byte[] noiseStatic,
      byte[] signingSeed
   ) {
      super();
      // Throws if profileLabel is null; the arrays are stored as given, not copied, so later
      // writes by the caller show through.
      Intrinsics.checkNotNullParameter(profileLabel, "profileLabel");
      this.noiseStatic = noiseStatic;
      this.signingSeed = signingSeed;
      this.profileLabel = profileLabel;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof IdentitySecret)) return false;
      IdentitySecret that = (IdentitySecret) other;
      return Arrays.equals(this.noiseStatic, that.noiseStatic)
              && Arrays.equals(this.signingSeed, that.signingSeed)
              && Intrinsics.areEqual(this.profileLabel, that.profileLabel);
   }

   @Override
   public int hashCode() {
      // Arrays.hashCode gives 0 for a null array, so only profileLabel must be non-null for
      // hashing, and the constructor already enforces that.
      int result = Arrays.hashCode(this.noiseStatic);
      result = 31 * result + Arrays.hashCode(this.signingSeed);
      result = 31 * result + this.profileLabel.hashCode();
      return result;
   }

   public String toString() {
      return "IdentityTransferSecret(noiseStatic=" + Arrays.toString(this.noiseStatic) + ", signingSeed=" + Arrays.toString(this.signingSeed) + ", profileLabel=" + this.profileLabel + ")";
   }
}
