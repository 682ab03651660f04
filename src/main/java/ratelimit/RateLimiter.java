package ratelimit;

import app.renbero.shared.call.CallMailboxHttpAction;

import java.util.ArrayDeque;

/**
 * The call mailbox's request budget: at most 120 requests a minute, of which at most 60 reads, and
 * none before cooldownUntil (set after a 429). Written from its callers and the limiter kind of the
 * parked app.circle.RetryPolicy, whose other kinds need classes that exist nowhere.
 */
public final class RateLimiter {
    public long lastObservedAt;
    public long cooldownUntil;
    final ArrayDeque<long[]> sent = new ArrayDeque<>();

    public boolean tryAcquire(CallMailboxHttpAction action, long nowMillis) {
        // A time earlier than the last one seen, negative or near Long.MAX_VALUE is refused.
        boolean ok = nowMillis >= lastObservedAt && nowMillis >= 0L && nowMillis <= 9223372036854715807L;
        // lastObservedAt only moves forward, so after the clock steps back, requests are refused
        // until it catches up.
        if (ok) lastObservedAt = nowMillis;
        if (!ok || nowMillis < cooldownUntil) return false;
        while (!sent.isEmpty() && sent.peekFirst()[0] <= nowMillis - 60_000L) sent.removeFirst();
        boolean isRead = action == CallMailboxHttpAction.READ;
        // The 120 cap counts reads and writes together and is checked before the read cap.
        if (sent.size() >= 120) return false;
        if (isRead) {
            int reads = 0;
            for (long[] e : sent) if (e[1] == 1) reads++;
            if (reads >= 60) return false;
        }
        // Only granted requests are recorded; a refused one uses no budget.
        sent.addLast(new long[]{nowMillis, isRead ? 1 : 0});
        return true;
    }
}
