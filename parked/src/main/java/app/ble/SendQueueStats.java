/*
 * Carries a read-only set of counters for one link's send queue: frames and bytes accepted,
 * completed, failed and preempted, full-queue rejections, current depth, queued bytes and whether
 * a send is in flight. The constructor stores values as given with no consistency checks, so
 * nothing ensures, for example, that completed stays at or below accepted. Equality compares all
 * twelve fields, and hashCode folds them in declaration order with multiplier 31.
 */
package app.ble;

import com.google.crypto.tink.shaded.protobuf.a_2;

/** Immutable accounting snapshot for one link queue. */
public final class SendQueueStats {
    public final long accepted;
    public final long acceptedBytes;
    public final long completed;
    public final long completedBytes;
    public final long failed;
    public final long failedBytes;
    public final long rejectedFull;
    public final long preemptedFrames;
    public final long preemptedBytes;
    /**
     * The only int counter; every other count is a long.
     */
    public final int depth;
    public final long queuedBytes;
    public final boolean inFlight;

    /**
     * Arguments follow field declaration order. Ten of them are longs, so swapping two of those
     * still compiles.
     */
    public SendQueueStats(long accepted, long acceptedBytes, long completed, long completedBytes, long failed, long failedBytes, long rejectedFull, long preemptedFrames, long preemptedBytes, int depth, long queuedBytes, boolean inFlight) {
        this.accepted = accepted;
        this.acceptedBytes = acceptedBytes;
        this.completed = completed;
        this.completedBytes = completedBytes;
        this.failed = failed;
        this.failedBytes = failedBytes;
        this.rejectedFull = rejectedFull;
        this.preemptedFrames = preemptedFrames;
        this.preemptedBytes = preemptedBytes;
        this.depth = depth;
        this.queuedBytes = queuedBytes;
        this.inFlight = inFlight;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SendQueueStats)) return false;
        SendQueueStats that = (SendQueueStats) other;
        return accepted == that.accepted && acceptedBytes == that.acceptedBytes && completed == that.completed
                && completedBytes == that.completedBytes && failed == that.failed && failedBytes == that.failedBytes
                && rejectedFull == that.rejectedFull && preemptedFrames == that.preemptedFrames
                && preemptedBytes == that.preemptedBytes && depth == that.depth && queuedBytes == that.queuedBytes
                && inFlight == that.inFlight;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(accepted) * 31;
        result = a_2.e(acceptedBytes, result, 31);
        result = a_2.e(completed, result, 31);
        result = a_2.e(completedBytes, result, 31);
        result = a_2.e(failed, result, 31);
        result = a_2.e(failedBytes, result, 31);
        result = a_2.e(rejectedFull, result, 31);
        result = a_2.e(preemptedFrames, result, 31);
        result = a_2.e(preemptedBytes, result, 31);
        result = a_2.b(depth, result, 31);
        result = a_2.e(queuedBytes, result, 31);
        // inFlight is added last, with no further multiply.
        return Boolean.hashCode(inFlight) + result;
    }

    @Override
    public final String toString() {
        // The text form is labelled BleSendQueueStats, not SendQueueStats, which matters when
        // searching logs.
        return a_2.j(new StringBuilder("BleSendQueueStats(accepted=").append(accepted)
                .append(", acceptedBytes=").append(acceptedBytes).append(", completed=").append(completed)
                .append(", completedBytes=").append(completedBytes).append(", failed=").append(failed)
                .append(", failedBytes=").append(failedBytes).append(", rejectedFull=").append(rejectedFull)
                .append(", preemptedFrames=").append(preemptedFrames).append(", preemptedBytes=").append(preemptedBytes)
                .append(", depth=").append(depth).append(", queuedBytes=").append(queuedBytes)
                .append(", inFlight="), inFlight, ")");
    }
}
