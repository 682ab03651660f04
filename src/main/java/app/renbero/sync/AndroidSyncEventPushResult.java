/*
 * Value pairing an event id with a status string, with equality, hashing and text form over both
 * fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;


public final class AndroidSyncEventPushResult {
   public final String eventId;
   public final String status;

   public AndroidSyncEventPushResult(String eventId, String status) {
      super();
      this.eventId = eventId;
      this.status = status;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidSyncEventPushResult)) {
         return false;
      } else {
         AndroidSyncEventPushResult result = (AndroidSyncEventPushResult)other;
         // Intrinsics.areEqual compares null-safely, so two results whose eventIds are both null
         // count as equal on that field.
         if (!Intrinsics.areEqual(this.eventId, result.eventId)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.status, result.status);
         }
      }
   }

   public int hashCode() {
      // Hash is the status hash plus 31 times the eventId hash, the same two fields equals
      // compares, so equal results hash alike.
      return this.status.hashCode() + this.eventId.hashCode() * 31;
   }

   public String toString() {
      StringBuilder builder = (new StringBuilder("AndroidSyncEventPushResult(eventId=")).append(this.eventId).append(", status=");
      return builder.append(this.status).append(")").toString();
   }
}
