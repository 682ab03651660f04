/*
 * Decides whether the current time falls within a mailbox time window, and only does so while a
 * gate function returns true. The time is read from the clock function of the given exchange.
 */
package app.call.mailbox;

import kotlin.jvm.functions.Function0;

public final class CallMailboxWindowCheck implements Function0 {
    public final CallMailboxExchange $clock;
    public final Function0 $gate;
    public final long $windowEnd;
    public final long $windowStart;

    /**
     * windowEnd comes before windowStart in the argument list.
     */
    public CallMailboxWindowCheck(Function0 pairingCallback, CallMailboxExchange callMailboxExchange, long windowEnd, long windowStart) {
        this.$gate = pairingCallback;
        this.$clock = callMailboxExchange;
        this.$windowEnd = windowEnd;
        this.$windowStart = windowStart;
    }

    @Override
    public final Object invoke() {
        boolean inWindow;
        if (((Boolean) this.$gate.invoke()).booleanValue()) {
            // The window opens 5000 ms early. For start 10000 and end 20000, times 5000 to 19999
            // return true, while 4999 and 20000 return false. The clock is read twice and not read
            // at all when the gate returns false.
            if (((Number) this.$clock.clock.invoke()).longValue() < this.$windowEnd && ((Number) this.$clock.clock.invoke()).longValue() >= this.$windowStart - 5000) {
                inWindow = true;
                return Boolean.valueOf(inWindow);
            }
        }
        inWindow = false;
        return Boolean.valueOf(inWindow);
    }
}
