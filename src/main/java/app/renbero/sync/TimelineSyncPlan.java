/*
 * Result of planSync: the batch of items to upload, the number of distinct item keys seen, and in
 * uploaded the count planSync passes for items skipped because their signature was already
 * published or pending.
 */
package app.renbero.sync;

import java.util.ArrayList;

public final class TimelineSyncPlan {
   public final ArrayList<TimelineSyncItem> items;
   public final int total;
   public final int uploaded;

   public TimelineSyncPlan(ArrayList items, int total, int uploaded) {
      super();
      this.items = items;
      this.total = total;
      this.uploaded = uploaded;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TimelineSyncPlan)) {
         return false;
      } else {
         TimelineSyncPlan plan = (TimelineSyncPlan)other;
         if (!this.items.equals(plan.items)) {
            return false;
         } else {
            return this.total != plan.total ? false : this.uploaded == plan.uploaded;
         }
      }
   }

   public int hashCode() {
      int itemsHash = this.items.hashCode();
      // Hash folds total into 31 times the items hash through DigestMixer, then adds uploaded's
      // hash, covering the same three fields equals compares.
      return Integer.hashCode(this.uploaded) + app.renbero.internal.DigestMixer.mixInt(this.total, itemsHash * 31, 31);
   }

   public String toString() {
      StringBuilder builder = (new StringBuilder("TimelineSyncPlan(items=")).append(this.items).append(", total=");
      builder.append(this.total);
      builder.append(", uploaded=");
      return app.renbero.internal.DigestMixer.appendTail(builder, this.uploaded, ")");
   }
}
