package app.renbero.delivery2;

import H6.Function0;

import I6.Intrinsics;

import K2.Cache;

/**
 * Rejects keys seen again within the window; the map is bounded, so old keys can be evicted and
 * then accepted again.
 */
public final class ReplayGuard {
    public final Function0 clock;
    public final LruMap seenTimes;
    public final long windowMillis;

    public ReplayGuard(long j) {
        Cache cache = new Cache(26);
        this.windowMillis = j;
        this.clock = cache;
        this.seenTimes = new LruMap(256);
    }

    // Returns false if the key was already seen within the window; otherwise records it.
    public final synchronized boolean markSeen(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        long longValue = ((Number) this.clock.invoke()).longValue();
        Long value = (Long) this.seenTimes.get(str);
        // A repeat exactly windowMillis later counts as new. A rejected repeat does not refresh
        // the stored time.
        if (value != null && longValue - value < this.windowMillis) {
            return false;
        }
        this.seenTimes.put(str, longValue);
        return true;
    }
}
