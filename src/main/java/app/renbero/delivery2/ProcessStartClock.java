package app.renbero.delivery2;

/**
 * Captures {@link System#nanoTime()} when the class is first loaded.
 */
public final class ProcessStartClock {
    public static final int initialValue = 0;
    /**
     * Evaluated once, when the class is first initialized; later nanoTime readings can be measured
     * against it.
     */
    public static final long startNanos = System.nanoTime();
}
