/*
 * Pairs a millisecond clock started at construction with a new RateLimiter.
 */
package app.call.mailbox;

import ratelimit.RateLimiter;

import kotlin.jvm.functions.Function0;

public final class ElapsedClock {
    public final Function0 clock;
    public final RateLimiter limiter;

    public ElapsedClock() {
        // The start is captured once, so every reading measures from construction.
        long startNanos = System.nanoTime();
        ElapsedNanos clock = new ElapsedNanos(startNanos);
        this.clock = clock;
        this.limiter = new RateLimiter();
    }
}
