/*
 * Immutable summary of one contacts sync run: a status, the epoch used, counts of contacts,
 * received, published and dispatched items, and a message. Equality, hashing and the text form
 * cover all seven fields in declaration order.
 */
package app.renbero.sync;

import app.renbero.account.ContactsSyncStatus;

public final class ContactsSyncOutcome {
   public final ContactsSyncStatus status;
   public final long epoch;
   public final int contacts;
   public final int received;
   public final int published;
   public final int dispatched;
   public final String message;

   public ContactsSyncOutcome(ContactsSyncStatus status, long epoch, int contacts, int received, int published, int dispatched, String message) {
      super();
      this.status = status;
      this.epoch = epoch;
      this.contacts = contacts;
      this.received = received;
      this.published = published;
      this.dispatched = dispatched;
      this.message = message;
   }

   /**
    * status is compared by reference with !=, so equality needs the same status instance; the
    * message is compared null-safely and the counts directly.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContactsSyncOutcome)) {
         return false;
      } else {
         if (this.status != ((ContactsSyncOutcome)other).status) {
            return false;
         } else if (this.epoch != ((ContactsSyncOutcome)other).epoch) {
            return false;
         } else if (this.contacts != ((ContactsSyncOutcome)other).contacts) {
            return false;
         } else if (this.received != ((ContactsSyncOutcome)other).received) {
            return false;
         } else if (this.published != ((ContactsSyncOutcome)other).published) {
            return false;
         } else if (this.dispatched != ((ContactsSyncOutcome)other).dispatched) {
            return false;
         } else {
            return kotlin.jvm.internal.Intrinsics.areEqual(this.message, ((ContactsSyncOutcome)other).message);
         }
      }
   }

   /**
    * Calls hashCode on status and message directly, so hashing needs both to be non-null; the five
    * numbers fold in between them with multiplier 31.
    */
   public int hashCode() {
      return (
               ((((this.status.hashCode() * 31 + Long.hashCode(this.epoch)) * 31 + this.contacts) * 31 + this.received) * 31 + this.published) * 31
                  + this.dispatched
            )
            * 31
         + this.message.hashCode();
   }

   /**
    * Prints the fields in declaration order, for example ContactsSyncOutcome(status=…, epoch=3,
    * contacts=10, …).
    */
   public String toString() {
      ContactsSyncStatus status = this.status;
      long epoch = this.epoch;
      int contacts = this.contacts;
      int received = this.received;
      int published = this.published;
      int dispatched = this.dispatched;
      String message = this.message;
      StringBuilder builder = new StringBuilder("ContactsSyncOutcome(status=");
      builder.append(status);
      builder.append(", epoch=");
      builder.append(epoch);
      builder.append(", contacts=");
      builder.append(contacts);
      builder.append(", received=");
      builder.append(received);
      builder.append(", published=");
      builder.append(published);
      builder.append(", dispatched=");
      builder.append(dispatched);
      builder.append(", message=");
      builder.append(message);
      builder.append(")");
      return builder.toString();
   }
}
