/*
 * Rejects a key seen again within windowMillis of the last time it was accepted. Times come from
 * the system clock and are held in an LruMap created with 256. Both methods are synchronized, so
 * the check-and-record step is atomic across threads.
 */
package app.renbero.delivery2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class ReplayGuard {
    public final Function0 clock;
    public final LruMap seenTimes;
    public final long windowMillis;

    public ReplayGuard(long windowMillis) {
        this.windowMillis = windowMillis;
        this.clock = System::currentTimeMillis;
        this.seenTimes = new LruMap(256);
    }

    // Returns false if the key was already seen within the window; otherwise records it.
    public final synchronized boolean markSeen(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        long longValue = ((Number) this.clock.invoke()).longValue();
        Long value = (Long) this.seenTimes.get(key);
        // For example, with a 1000 ms window and a key accepted at 5000, a call at 5999 returns
        // false and leaves 5000 stored, while a call at 6000 records 6000 and returns true. A
        // clock that steps back yields a negative difference, which is also rejected.
        if (value != null && longValue - value < this.windowMillis) {
            return false;
        }
        this.seenTimes.put(key, longValue);
        return true;
    }

    /**
     * Forgets every key, so the next markSeen for each returns true.
     */
    public final synchronized void clear() {
        this.seenTimes.clear();
    }
}
