/*
 * Immutable record of one stored sync event: server cursor, scope, epoch, event id, author device
 * key and sequence, ciphertext with its hash and signature, and creation time. Equality, hashing
 * and text form each cover all ten fields in declaration order, so two rows are equal only when
 * every field matches.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;


public final class AndroidSyncEventRow {
   public final long serverCursor;
   public final int scope;
   public final long epoch;
   public final String eventId;
   public final String authorDeviceKey;
   public final long authorSequence;
   public final String cipherHash;
   public final String ciphertext;
   public final String signature;
   public final long createdAt;

   /**
    * Stores each argument as given, with no length, range or null checks, unlike the page type,
    * which checks its list.
    */
   public AndroidSyncEventRow(long serverCursor, int scope, long epoch, String eventId, String authorDeviceKey, long authorSequence, String cipherHash, String ciphertext, String signature, long createdAt) {
      super();
      this.serverCursor = serverCursor;
      this.scope = scope;
      this.epoch = epoch;
      this.eventId = eventId;
      this.authorDeviceKey = authorDeviceKey;
      this.authorSequence = authorSequence;
      this.cipherHash = cipherHash;
      this.ciphertext = ciphertext;
      this.signature = signature;
      this.createdAt = createdAt;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidSyncEventRow)) {
         return false;
      } else {
         AndroidSyncEventRow row = (AndroidSyncEventRow)other;
         // Primitive comparisons come first, so many mismatches return before any string is
         // compared; string fields use null-safe areEqual.
         if (this.serverCursor != row.serverCursor) {
            return false;
         } else if (this.scope != row.scope) {
            return false;
         } else if (this.epoch != row.epoch) {
            return false;
         } else if (!Intrinsics.areEqual(this.eventId, row.eventId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.authorDeviceKey, row.authorDeviceKey)) {
            return false;
         } else if (this.authorSequence != row.authorSequence) {
            return false;
         } else if (!Intrinsics.areEqual(this.cipherHash, row.cipherHash)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ciphertext, row.ciphertext)) {
            return false;
         } else if (!Intrinsics.areEqual(this.signature, row.signature)) {
            return false;
         } else {
            return this.createdAt == row.createdAt;
         }
      }
   }

   public int hashCode() {
      // Hash starts from serverCursor's hash times 31, then each later field is folded in through
      // DigestMixer with factor 31 in the same order equals checks them, and createdAt's hash is
      // added last; both methods use exactly these ten fields, keeping them consistent.
      int cursorHash = Long.hashCode(this.serverCursor) * 31;
      int scopeHash = app.renbero.internal.DigestMixer.mixInt(this.scope, cursorHash, 31);
      int keyHash = app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.epoch, scopeHash, 31), 31, this.eventId), 31, this.authorDeviceKey);
      int contentHash = app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.authorSequence, keyHash, 31), 31, this.cipherHash), 31, this.ciphertext), 31, this.signature);
      return Long.hashCode(this.createdAt) + contentHash;
   }

   /**
    * Text form includes the full ciphertext and signature strings, so its length grows with the
    * ciphertext and logging a row writes both out.
    */
   public String toString() {
      StringBuilder builder = (new StringBuilder("AndroidSyncEventRow(serverCursor=")).append(this.serverCursor).append(", scope=");
      builder.append(this.scope);
      builder.append(", epoch=");
      builder.append(this.epoch);
      builder.append(", eventId=");
      builder.append(this.eventId);
      builder.append(", authorDeviceKey=");
      builder.append(this.authorDeviceKey);
      builder.append(", authorSequence=");
      builder.append(this.authorSequence);
      builder.append(", cipherHash=");
      builder.append(this.cipherHash);
      builder.append(", ciphertext=");
      builder.append(this.ciphertext);
      builder.append(", signature=");
      builder.append(this.signature);
      builder.append(", createdAt=");
      return builder.append(this.createdAt).append(")").toString();
   }
}
