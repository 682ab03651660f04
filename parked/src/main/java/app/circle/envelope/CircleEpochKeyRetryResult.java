/*
 * Immutable pair counting how many key deliveries a retry queued and how many remain pending, with
 * value equality over both.
 */
package app.circle.envelope;

public final class CircleEpochKeyRetryResult {
   public final int queued;
   public final int pending;

   public CircleEpochKeyRetryResult(int queued, int pending) {
      this.queued = queued;
      this.pending = pending;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof CircleEpochKeyRetryResult)) {
         return false;
      }
      CircleEpochKeyRetryResult other = (CircleEpochKeyRetryResult) o;
      if (queued != other.queued) {
         return false;
      }
      return pending == other.pending;
   }

   @Override
   public final int hashCode() {
      // For queued 2 and pending 3: 2*31 = 62, then 3+62 gives 65.
      int result = Integer.hashCode(queued) * 31;
      return Integer.hashCode(pending) + result;
   }

   @Override
   public final String toString() {
      return "CircleEpochKeyRetryResult(queued=" + queued + ", pending=" + pending + ")";
   }
}
