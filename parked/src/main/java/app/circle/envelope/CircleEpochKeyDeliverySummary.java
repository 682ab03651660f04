/*
 * Immutable value recording, for one key epoch, how many devices have received the key out of how
 * many were targeted. Equality, hashing and the text form all cover the same three fields.
 */
package app.circle.envelope;

public final class CircleEpochKeyDeliverySummary {
   public final long epoch;
   public final int deliveredDevices;
   public final int targetDevices;

   public CircleEpochKeyDeliverySummary(long epoch, int deliveredDevices, int targetDevices) {
      this.epoch = epoch;
      this.deliveredDevices = deliveredDevices;
      this.targetDevices = targetDevices;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof CircleEpochKeyDeliverySummary)) {
         return false;
      }
      CircleEpochKeyDeliverySummary other = (CircleEpochKeyDeliverySummary) o;
      if (epoch != other.epoch) {
         return false;
      }
      if (deliveredDevices != other.deliveredDevices) {
         return false;
      }
      return targetDevices == other.targetDevices;
   }

   @Override
   public final int hashCode() {
      // Fields are folded in declaration order with multiplier 31, so equal summaries always hash
      // alike. For epoch 1 with 0 delivered and 0 targeted: 1*31 = 31, then (31+0)*31 = 961, then
      // 0+961 gives 961.
      int result = Long.hashCode(epoch) * 31;
      result = (result + Integer.hashCode(deliveredDevices)) * 31;
      return Integer.hashCode(targetDevices) + result;
   }

   @Override
   public final String toString() {
      return "CircleEpochKeyDeliverySummary(epoch=" + epoch + ", deliveredDevices=" + deliveredDevices
            + ", targetDevices=" + targetDevices + ")";
   }
}
