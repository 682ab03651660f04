/*
 * Passes its callback baseTimeMs plus a fixed offset chosen by variant, boxed as a Long; variants
 * 0 and 1 take the two shorter offsets, and any other value, not only 2, takes the longest.
 */
package app.renbero.ui;

public final class SnoozeAction implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final H6.c_2 callback;
    public final long baseTimeMs;

    public SnoozeAction(H6.c_2 callback, long baseTimeMs, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.baseTimeMs = baseTimeMs;
    }

    @Override
    public final Object invoke() {
        Object unit = kotlin.Unit.INSTANCE;
        // 15 minutes, one hour or one day after the base time
        switch (this.variant) {
            case 0:
                // Example: baseTimeMs 1,000,000 sends 1,900,000 here; Java long addition wraps
                // silently if the base is near Long.MAX_VALUE.
                this.callback.c(Long.valueOf(this.baseTimeMs + 900000L));
                return unit;
            case 1:
                this.callback.c(Long.valueOf(this.baseTimeMs + 3600000L));
                return unit;
            default:
                this.callback.c(Long.valueOf(this.baseTimeMs + 86400000L));
                return unit;
        }
    }
}
