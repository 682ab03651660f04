/*
 * Immutable value holding one page of sync events plus two cursors, with equality, hashing and
 * text form over all three fields; only the event list is required non-null.
 */
package app.renbero.sync;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;


public final class AndroidSyncEventPage {
   public final List events;
   public final long nextCursor;
   public final long latestCursor;

   public AndroidSyncEventPage(List events, long nextCursor, long latestCursor) {
      super();
      // Kotlin's null check throws NullPointerException naming events if it is null, so every page
      // has a list, possibly empty.
      Intrinsics.checkNotNullParameter(events, "events");
      this.events = events;
      this.nextCursor = nextCursor;
      this.latestCursor = latestCursor;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidSyncEventPage)) {
         return false;
      } else {
         AndroidSyncEventPage page = (AndroidSyncEventPage)other;
         if (!Intrinsics.areEqual(this.events, page.events)) {
            return false;
         } else {
            return this.nextCursor != page.nextCursor ? false : this.latestCursor == page.latestCursor;
         }
      }
   }

   public int hashCode() {
      int eventsHash = this.events.hashCode() * 31;
      // Hash starts from the list hash times 31, folds in nextCursor through DigestMixer, then
      // adds latestCursor's hash, so pages equal by equals hash alike.
      int cursorHash = app.renbero.internal.DigestMixer.mixLong(this.nextCursor, eventsHash, 31);
      return Long.hashCode(this.latestCursor) + cursorHash;
   }

   public String toString() {
      StringBuilder builder = (new StringBuilder("AndroidSyncEventPage(events=")).append(this.events).append(", nextCursor=");
      builder.append(this.nextCursor);
      builder.append(", latestCursor=");
      return builder.append(this.latestCursor).append(")").toString();
   }
}
