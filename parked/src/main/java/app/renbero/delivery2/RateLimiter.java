package app.renbero.delivery2;

import compose.lifecycle.Cache;

/**
 * Per-key token-bucket limiter in which each key's bucket starts full at capacity, refills at
 * refillPerSecond and spends one token per allowed call. At most 256 keys are tracked, and an
 * evicted key returns with a full bucket.
 */
public final class RateLimiter {
    public final int capacity;
    public final double refillPerSecond;
    public final kotlin.jvm.functions.Function0 clock;
    public final LruCache buckets;

    public RateLimiter(int capacity, double refillPerSecond) {
        Cache clock = new Cache(29);
        this.capacity = capacity;
        this.refillPerSecond = refillPerSecond;
        this.clock = clock;
        this.buckets = new LruCache(256);
    }

    public static boolean tryConsume(RateLimiter limiter, String key) {
        synchronized (limiter) {
            // The clock function's reading is treated as milliseconds.
            long now = ((Number) limiter.clock.invoke()).longValue();
            TokenBucket bucket = limiter.buckets.get((Object) key);
            if (bucket == null) {
                bucket = new TokenBucket();
                bucket.tokens = limiter.capacity;
                bucket.lastMs = now;
                limiter.buckets.put(key, bucket);
            }
            long elapsedMs = now - bucket.lastMs;
            // Refill for the elapsed time (a clock going backwards counts as zero), capped at capacity.
            double d = bucket.tokens + limiter.refillPerSecond * (Math.max(elapsedMs, 0L) / 1000.0);
            double d2 = d;
            if (d > limiter.capacity) {
                d2 = limiter.capacity;
            }
            d = d2;
            bucket.tokens = d;
            // lastMs advances even when the call is refused, so the same interval is never
            // credited twice. With capacity 5, a refill of 2 per second, 0.4 tokens and 300 ms
            // elapsed, the bucket reaches 1.0, so the call passes and leaves 0.0.
            bucket.lastMs = now;
            if (d < 1.0) {
                return false;
            }
            bucket.tokens = d - 1.0;
            return true;
        }
    }
}
