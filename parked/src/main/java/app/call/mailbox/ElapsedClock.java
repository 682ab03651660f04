package app.call.mailbox;

import app.circle.RetryPolicy;

import kotlin.jvm.functions.Function0;

/**
 * The clock counts from the moment this object is built.
 */
public final class ElapsedClock {
    public final Function0 clock;
    public final RetryPolicy pool;

    public ElapsedClock() {
        long startNanos = System.nanoTime();
        ElapsedNanos clock = new ElapsedNanos(startNanos);
        this.clock = clock;
        RetryPolicy pool = new RetryPolicy(5);
        this.pool = pool;
    }
}
