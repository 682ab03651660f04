/*
 * Immutable snapshot of the contacts sync engine: an epoch, the next sequence number to author,
 * the last hybrid time, an applied and a committed cursor, the ids of events already known, and
 * the events still pending. copy$default derives a new snapshot with selected fields replaced and
 * the epoch left unchanged. equals, hashCode and toString cover all seven fields in declaration
 * order.
 */
package app.renbero.sync;

import java.util.List;

public final class ContactsSyncEngineState {
   public final long epoch;
   public final long nextAuthorSequence;
   public final long lastHybridTime;
   public final long appliedCursor;
   public final long committedCursor;
   /**
    * Compared element by element through the list's equals, so order and duplicates count: [a, b]
    * and [b, a] give unequal states.
    */
   public final List<String> knownEvents;
   public final List<ContactsSyncPendingEvent> pending;

   public ContactsSyncEngineState(
      long epoch, long nextAuthorSequence, long lastHybridTime, long appliedCursor, long committedCursor, List knownEvents, List pending
   ) {
      this.epoch = epoch;
      this.nextAuthorSequence = nextAuthorSequence;
      this.lastHybridTime = lastHybridTime;
      this.appliedCursor = appliedCursor;
      this.committedCursor = committedCursor;
      this.knownEvents = knownEvents;
      this.pending = pending;
   }

   /**
    * The caller passes replacement values plus a mask. Bits 2, 4, 8, 16, 32 and 64 stand for
    * nextAuthorSequence, lastHybridTime, appliedCursor, committedCursor, knownEvents and pending;
    * bit 1 has no parameter. For example, mask 124 sets every bit except 2, so only
    * nextAuthorSequence takes the passed value, and mask 126 yields an equal copy.
    */
   public static ContactsSyncEngineState copy$default(
      ContactsSyncEngineState state,
      long nextAuthorSequence,
      long lastHybridTime,
      long appliedCursor,
      long committedCursor,
      List knownEvents,
      List pending,
      int mask
   ) {
      // The epoch is always kept; a set bit in mask keeps the current value of that field.
      long epoch = state.epoch;

      if ((mask & 2) != 0) {
         nextAuthorSequence = state.nextAuthorSequence;
      }

      if ((mask & 4) != 0) {
         lastHybridTime = state.lastHybridTime;
      }

      if ((mask & 8) != 0) {
         appliedCursor = state.appliedCursor;
      }

      if ((mask & 16) != 0) {
         committedCursor = state.committedCursor;
      }

      // A kept list is shared rather than copied, so the new state and the old one see the same
      // list objects.
      if ((mask & 32) != 0) {
         knownEvents = state.knownEvents;
      }

      if ((mask & 64) != 0) {
         pending = state.pending;
      }

      return new ContactsSyncEngineState(epoch, nextAuthorSequence, lastHybridTime, appliedCursor, committedCursor, knownEvents, pending);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContactsSyncEngineState)) {
         return false;
      } else {
         ContactsSyncEngineState that = (ContactsSyncEngineState)other;
         if (this.epoch != that.epoch) {
            return false;
         } else if (this.nextAuthorSequence != that.nextAuthorSequence) {
            return false;
         } else if (this.lastHybridTime != that.lastHybridTime) {
            return false;
         } else if (this.appliedCursor != that.appliedCursor) {
            return false;
         } else if (this.committedCursor != that.committedCursor) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.knownEvents, that.knownEvents)) {
            return false;
         } else {
            return kotlin.jvm.internal.Intrinsics.areEqual(this.pending, that.pending);
         }
      }
   }

   @Override
   public int hashCode() {
      return (
               (
                        (
                                 ((Long.hashCode(this.epoch) * 31 + Long.hashCode(this.nextAuthorSequence)) * 31 + Long.hashCode(this.lastHybridTime)) * 31
                                    + Long.hashCode(this.appliedCursor)
                              )
                              * 31
                           + Long.hashCode(this.committedCursor)
                     )
                     * 31
                  + this.knownEvents.hashCode()
            )
            * 31
         + this.pending.hashCode();
   }

   @Override
   public String toString() {
      long epoch = this.epoch;
      long nextAuthorSequence = this.nextAuthorSequence;
      long lastHybridTime = this.lastHybridTime;
      long appliedCursor = this.appliedCursor;
      long committedCursor = this.committedCursor;
      List knownEvents = this.knownEvents;
      List pending = this.pending;
      StringBuilder builder = new StringBuilder("ContactsSyncEngineState(epoch=");
      builder.append(epoch);
      builder.append(", nextAuthorSequence=");
      builder.append(nextAuthorSequence);
      builder.append(", lastHybridTime=");
      builder.append(lastHybridTime);
      builder.append(", appliedCursor=");
      builder.append(appliedCursor);
      builder.append(", committedCursor=");
      builder.append(committedCursor);
      builder.append(", knownEvents=");
      builder.append(knownEvents);
      builder.append(", pending=");
      builder.append(pending);
      builder.append(")");
      return builder.toString();
   }
}
