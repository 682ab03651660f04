/*
 * Immutable page of remote contact sync events together with two cursors, one labelled next and
 * one latest; equality and hashing cover the event list and both cursors.
 */
package app.renbero.sync;

import java.util.ArrayList;

public final class ContactsSyncPage {
   public final ArrayList<ContactsSyncRemoteEvent> events;
   public final long nextCursor;
   public final long latestCursor;

   public ContactsSyncPage(ArrayList events, long nextCursor, long latestCursor) {
      this.events = events;
      this.nextCursor = nextCursor;
      this.latestCursor = latestCursor;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContactsSyncPage)) {
         return false;
      } else {
         // ArrayList.equals compares the events pairwise in order, so the same events in another
         // order make a different page.
         if (!this.events.equals(((ContactsSyncPage)other).events)) {
            return false;
         } else if (this.nextCursor != ((ContactsSyncPage)other).nextCursor) {
            return false;
         } else {
            return this.latestCursor == ((ContactsSyncPage)other).latestCursor;
         }
      }
   }

   public int hashCode() {
      // Hashes the event list first, then folds in the two cursors with multiplier 31, matching
      // the order equals uses.
      return (this.events.hashCode() * 31 + Long.hashCode(this.nextCursor)) * 31 + Long.hashCode(this.latestCursor);
   }

   public String toString() {
      ArrayList events = this.events;
      long nextCursor = this.nextCursor;
      long latestCursor = this.latestCursor;
      StringBuilder builder = new StringBuilder("ContactsSyncPage(events=");
      builder.append(events);
      builder.append(", nextCursor=");
      builder.append(nextCursor);
      builder.append(", latestCursor=");
      builder.append(latestCursor);
      builder.append(")");
      return builder.toString();
   }
}
