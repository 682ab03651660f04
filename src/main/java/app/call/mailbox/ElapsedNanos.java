/*
 * A zero-argument clock that returns whole milliseconds elapsed since the nanoTime captured at
 * construction.
 */
package app.call.mailbox;

import kotlin.jvm.functions.Function0;

public final class ElapsedNanos implements Function0 {

    public final long startNanos;

    public ElapsedNanos(long startNanos) {
        this.startNanos = startNanos;
    }

    @Override
    public Object invoke() {
        java.lang.Long elapsed = System.nanoTime() - startNanos;
        long nanos = 1_000_000L;

        // Integer division truncates: 2,999,999 ns elapsed gives 2.
        return (elapsed / nanos);
    }
}
