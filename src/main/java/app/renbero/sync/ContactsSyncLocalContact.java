/*
 * Immutable local view of one contact for sync: its peer id, two public keys in hex, an alias, two
 * verification flags, a root identity id, a profile name and a device name. Only peerIdHex is
 * hashed without a null check; every other string field may be null and then hashes to 0.
 * copy$default builds an altered copy with changed keys, names or remote flag.
 */
package app.renbero.sync;

public final class ContactsSyncLocalContact {
   public final String peerIdHex;
   public final String noisePublicKeyHex;
   public final String signingPublicKeyHex;
   public final String alias;
   public final boolean verified;
   public final boolean remoteVerified;
   public final String personRootIdentityIdHex;
   public final String profileName;
   public final String deviceName;

   public ContactsSyncLocalContact(
      String peerIdHex,
      String noisePublicKeyHex,
      String signingPublicKeyHex,
      String alias,
      boolean verified,
      boolean remoteVerified,
      String personRootIdentityIdHex,
      String profileName,
      String deviceName
   ) {
      super();
      this.peerIdHex = peerIdHex;
      this.noisePublicKeyHex = noisePublicKeyHex;
      this.signingPublicKeyHex = signingPublicKeyHex;
      this.alias = alias;
      this.verified = verified;
      this.remoteVerified = remoteVerified;
      this.personRootIdentityIdHex = personRootIdentityIdHex;
      this.profileName = profileName;
      this.deviceName = deviceName;
   }

   /**
    * Bits map to fields by position: 2 is the noise key, 4 the signing key, 8 the alias, 32
    * remoteVerified, 64 the root identity, 128 the profile name and 256 the device name; bit 16 is
    * not read. For example, mask 510 copies every field unchanged, while mask 478 (510 without bit
    * 32) keeps the rest and sets remoteVerified to true.
    */
   public static ContactsSyncLocalContact copy$default(
      ContactsSyncLocalContact contact,
      String noisePublicKeyHex,
      String signingPublicKeyHex,
      String alias,
      String personRootIdentityIdHex,
      String profileName,
      String deviceName,
      int mask
   ) {
      // A set bit in mask keeps the current value of that field; peerIdHex and verified are always kept.
      if ((mask & 2) != 0) {
         noisePublicKeyHex = contact.noisePublicKeyHex;
      }

      if ((mask & 4) != 0) {
         signingPublicKeyHex = contact.signingPublicKeyHex;
      }

      if ((mask & 8) != 0) {
         alias = contact.alias;
      }

      // Without its bit, remoteVerified becomes true.
      boolean remoteVerified = (mask & 32) != 0 ? contact.remoteVerified : true;

      if ((mask & 64) != 0) {
         personRootIdentityIdHex = contact.personRootIdentityIdHex;
      }

      if ((mask & 128) != 0) {
         profileName = contact.profileName;
      }

      if ((mask & 256) != 0) {
         deviceName = contact.deviceName;
      }

      return new ContactsSyncLocalContact(
         contact.peerIdHex,
         noisePublicKeyHex,
         signingPublicKeyHex,
         alias,
         contact.verified,
         remoteVerified,
         personRootIdentityIdHex,
         profileName,
         deviceName
      );
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContactsSyncLocalContact)) {
         return false;
      } else {
         if (!kotlin.jvm.internal.Intrinsics.areEqual(this.peerIdHex, ((ContactsSyncLocalContact)other).peerIdHex)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.noisePublicKeyHex, ((ContactsSyncLocalContact)other).noisePublicKeyHex)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.signingPublicKeyHex, ((ContactsSyncLocalContact)other).signingPublicKeyHex)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.alias, ((ContactsSyncLocalContact)other).alias)) {
            return false;
         } else if (this.verified != ((ContactsSyncLocalContact)other).verified) {
            return false;
         } else if (this.remoteVerified != ((ContactsSyncLocalContact)other).remoteVerified) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.personRootIdentityIdHex, ((ContactsSyncLocalContact)other).personRootIdentityIdHex)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.profileName, ((ContactsSyncLocalContact)other).profileName)) {
            return false;
         } else {
            return kotlin.jvm.internal.Intrinsics.areEqual(this.deviceName, ((ContactsSyncLocalContact)other).deviceName);
         }
      }
   }

   @Override
   public int hashCode() {
      // peerIdHex is hashed directly, so hashing needs a non-null peer id; the remaining strings
      // hash to 0 when null.
      int peerHash = this.peerIdHex.hashCode();
      String value = this.noisePublicKeyHex;
      // Starts at 0 and is overwritten only for a non-null deviceName, so the deviceName check
      // below needs no else branch.
      int deviceHash = 0;
      int noiseHash;
      if (value == null) {
         noiseHash = 0;
      } else {
         noiseHash = value.hashCode();
      }

      value = this.signingPublicKeyHex;
      int signingHash;
      if (value == null) {
         signingHash = 0;
      } else {
         signingHash = value.hashCode();
      }

      String text = this.alias;
      int aliasHash;
      if (text == null) {
         aliasHash = 0;
      } else {
         aliasHash = text.hashCode();
      }

      int verifiedHash = Boolean.hashCode(this.verified);
      int remoteVerifiedHash = Boolean.hashCode(this.remoteVerified);

      text = this.personRootIdentityIdHex;
      int rootHash;
      if (text == null) {
         rootHash = 0;
      } else {
         rootHash = text.hashCode();
      }

      text = this.profileName;
      int profileHash;
      if (text == null) {
         profileHash = 0;
      } else {
         profileHash = text.hashCode();
      }

      text = this.deviceName;
      if (text != null) {
         deviceHash = text.hashCode();
      }

      // Folds nine hashes with multiplier 31 in field order. A contact whose optional strings are
      // all null still varies by peerIdHex and by the two flags, which hash to 1231 or 1237.
      return (((((((peerHash * 31 + noiseHash) * 31 + signingHash) * 31 + aliasHash) * 31 + verifiedHash) * 31 + remoteVerifiedHash) * 31 + rootHash) * 31
            + profileHash)
         * 31
         + deviceHash;
   }

   @Override
   public String toString() {
      // Appends the fields directly without copying them to locals; null strings print as null.
      StringBuilder builder = new StringBuilder("ContactsSyncLocalContact(peerIdHex=");
      builder.append(this.peerIdHex);
      builder.append(", noisePublicKeyHex=");
      builder.append(this.noisePublicKeyHex);
      builder.append(", signingPublicKeyHex=");
      builder.append(this.signingPublicKeyHex);
      builder.append(", alias=");
      builder.append(this.alias);
      builder.append(", verified=");
      builder.append(this.verified);
      builder.append(", remoteVerified=");
      builder.append(this.remoteVerified);
      builder.append(", personRootIdentityIdHex=");
      builder.append(this.personRootIdentityIdHex);
      builder.append(", profileName=");
      builder.append(this.profileName);
      builder.append(", deviceName=");
      builder.append(this.deviceName);
      builder.append(")");
      return builder.toString();
   }
}
