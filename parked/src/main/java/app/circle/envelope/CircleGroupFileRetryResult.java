/*
 * Immutable pair counting how many group-file sends a retry queued and how many stay pending, with
 * value equality over both fields.
 */
package app.circle.envelope;

public final class CircleGroupFileRetryResult {

    public final int queued;
    public final int pending;

    public CircleGroupFileRetryResult(int queued, int pending) {
        this.queued = queued;
        this.pending = pending;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CircleGroupFileRetryResult)) {
            return false;
        }
        CircleGroupFileRetryResult other = (CircleGroupFileRetryResult) o;
        if (queued != other.queued) {
            return false;
        }
        return pending == other.pending;
    }

    @Override
    public final int hashCode() {
        // Same folding as the other result types: for queued 1 and pending 0, 1*31 = 31, then 0+31
        // gives 31.
        int result = Integer.hashCode(queued) * 31;
        return Integer.hashCode(pending) + result;
    }

    @Override
    public final String toString() {
        return "CircleGroupFileRetryResult(queued=" + queued + ", pending=" + pending + ")";
    }
}
