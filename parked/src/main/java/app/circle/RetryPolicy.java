/*
 * Bundles several timing helpers that share one Object field, state, and two long fields whose
 * meaning differs per use: a sliding-window request limiter over a timestamp queue, a failure
 * collector that rethrows the first exception after a 200 ms window, a repeating backoff that
 * delegates to a BackoffDelegate, and interval choosers driven by a NetworkMonitor. Each method
 * casts state to the type it needs, so an instance only suits the methods that match what state
 * holds.
 */
package app.circle;

import answer.ApplyAnswerContinuation;

import android.os.SystemClock;

import app.renbero.internal.ListUtils;
import app.renbero.shared.call.CallMailboxHttpAction;

import backoff.BackoffDelegate;
import backoff.BackoffState;
import backoff.BackoffStrategy;
import backoff.ConnectionState;

import network.NetworkMonitor;

import tuple.Pair;

import queue.TimedQueue;

import java.util.Arrays;

public final class RetryPolicy implements BackoffStrategy {
    public Object state;
    public long deadline;
    public long nextAttemptAt;

    /**
     * Kind 5 builds the queue tryAcquire needs; other kinds set both longs to Long.MIN_VALUE + 1,
     * which recordFailure reads as no open window.
     */
    public RetryPolicy(int kind) {
        switch (kind) {
            case 5 -> state = new TimedQueue<Pair<Long, Boolean>>();
            default -> {
                deadline = -9223372036854775807L;
                nextAttemptAt = -9223372036854775807L;
            }
        }
    }

    public RetryPolicy() {}

    /**
     * Requires a 16-byte key and 0 <= deadline <= nextAttemptAt <= deadline + 30000, so 1000 and
     * 31000 pass but 1000 and 31001 throw.
     */
    public RetryPolicy(byte[] key, long deadline, long nextAttemptAt) {
        this.deadline = deadline;
        this.nextAttemptAt = nextAttemptAt;

        state = Arrays.copyOf(key, key.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue((byte[]) state, "copyOf(...)");
        if (!(((byte[]) state).length == 16)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (deadline < 0L || nextAttemptAt < deadline) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (nextAttemptAt - deadline > 30000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    // Allows at most 120 requests per minute, of which at most 60 may be reads.
    public boolean tryAcquire(CallMailboxHttpAction action, long nowMillis) {
        // deadline holds the last accepted time, so a clock that moves backwards is refused.
        boolean ok = nowMillis >= deadline && nowMillis >= 0L && nowMillis <= 9223372036854715807L;
        if (ok) deadline = nowMillis;
        if (ok && nowMillis >= nextAttemptAt) {
            @SuppressWarnings("unchecked")
            var queue = (TimedQueue<Pair<Long, Boolean>>) state;
            // Drops entries outside the 60 s window: one stamped 1000 leaves once now reaches
            // 61000.
            while (!queue.isEmpty() && ((Number) ((Pair<?, ?>) queue.first()).first).longValue() <= nowMillis - 60_000L)
                queue.removeFirst();
            boolean isRead = action == CallMailboxHttpAction.READ;
            if (queue.size >= 120) return false;
            if (isRead) {
                int reads = 0;
                for (var e : queue) if ((Boolean) e.second && ++reads < 0) ListUtils.throwCountOverflow();
                if (reads >= 60) return false;
            }
            queue.addLast(new Pair<>(nowMillis, isRead));
            return true;
        }
        return false;
    }

    /**
     * Keeps the first failure in state. With no window open and
     * ApplyAnswerContinuation.activeCount at most 0, a 200 ms window starts: a failure at 1000
     * opens it until 1200, and one at 1250 rethrows the first with that later one suppressed, then
     * resets all three fields.
     */
    public void recordFailure(Exception e) {
        long now = SystemClock.elapsedRealtime();
        if ((Exception) state == null) state = e;
        if (deadline == -9223372036854775807L && ApplyAnswerContinuation.activeCount.get() <= 0)
            deadline = now + 200L;
        if (deadline != -9223372036854775807L && now >= deadline) {
            var first = (Exception) state;
            if (first != e) first.addSuppressed(e);
            var toThrow = first;
            state = null;
            deadline = nextAttemptAt = -9223372036854775807L;
            throw sneakyThrow(toThrow);
        }
        nextAttemptAt = now + 50L;
    }

    @Override
    public long totalDuration(BackoffState backoffState, BackoffState backoffState2, BackoffState backoffState3) {
        return Long.MAX_VALUE;
    }

    @Override
    public BackoffState rateAt(long j, BackoffState backoffState, BackoffState backoffState2, BackoffState branch) {
        return ((BackoffDelegate) state).rateAt(wrapToPeriod(j), backoffState, backoffState2, nextBranch(j, backoffState, branch, backoffState2));
    }

    @Override
    public BackoffState valueAt(long j, BackoffState backoffState, BackoffState backoffState2, BackoffState branch) {
        return ((BackoffDelegate) state).valueAt(wrapToPeriod(j), backoffState, backoffState2, nextBranch(j, backoffState, branch, backoffState2));
    }

    /**
     * Wraps the delay, shifted by nextAttemptAt, into one period of length deadline, and clamps
     * non-positive results to 0: with period 1000, offset 200 and delay 1900, the shifted value
     * 2100 wraps to 100.
     */
    public long wrapToPeriod(long delay) {
        long adjustedDelay = delay + nextAttemptAt;
        ConnectionState repeatMode = ConnectionState.Restart;
        return adjustedDelay <= 0 ? 0 : adjustedDelay - adjustedDelay / deadline * deadline;
    }

    public BackoffState nextBranch(long delay, BackoffState state, BackoffState branch, BackoffState connectingState) {
        return (nextAttemptAt + delay > deadline) ? ((BackoffDelegate) this.state).rateAt(deadline - nextAttemptAt, state, connectingState, branch) : branch;
    }

    @Override
    public boolean isInfinite() {
        return true;
    }

    /**
     * Inactive networks get 700 ms. A nextAttemptAt of -1 marks an unset start that the first call
     * fills in; after that, 150000 ms elapsed falls in the up-to-5-minute band and yields 2000.
     */
    public int currentIntervalMillis() {
        if (!((NetworkMonitor) state).isActive()) return 700;
        long t = SystemClock.uptimeMillis();
        if (nextAttemptAt == -1) nextAttemptAt = t;
        long delay = t - nextAttemptAt;
        return delay <= 120000L ? 1000 : delay <= 300000L ? 2000 : 4000;
    }

    /**
     * A positive deadline lowers the 30 min active or 10 s inactive limit to itself when smaller;
     * deadline 0 leaves the plain limit.
     */
    public int maxIntervalMillis() {
        long c = deadline;
        return ((NetworkMonitor) state).isActive()
                ? (c > 0 ? Math.min((int) c, 1800000) : 1800000)
                : (c > 0 ? Math.min((int) c, 10000) : 10000);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
