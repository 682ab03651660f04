/*
 * Gates calls by clock time: a call at 1000 passes and moves nextAllowedAt to 1250, so a call at
 * 1100 is refused.
 */
package app.browser;

import kotlin.jvm.functions.Function0;

/**
 * Allows at most one call per 250 ms.
 */
public final class RateLimiter {
    public final Function0 clock;
    public long nextAllowedAt;

    public RateLimiter() {
        this.clock = CurrentTimeMillisReference.INSTANCE;
        // Long.MIN_VALUE lets the first tryAcquire pass for any clock reading.
        this.nextAllowedAt = Long.MIN_VALUE;
    }

    public final long currentTime() {
        return ((Number) this.clock.invoke()).longValue();
    }

    /**
     * Synchronized so two threads can't both pass within one window.
     */
    public final synchronized boolean tryAcquire() {
        long now = currentTime();
        if (now < this.nextAllowedAt) return false;
        this.nextAllowedAt = now + 250;
        return true;
    }
}
