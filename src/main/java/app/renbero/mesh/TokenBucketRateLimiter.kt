/*
 * Rate-limits by string key, with one token bucket per key that starts full at capacity on first
 * use. Each tryAcquire first refills the bucket by elapsed seconds times refillPerSecond, capped
 * at capacity, and then spends cost only if enough tokens remain. Buckets stay until clear.
 */
package app.renbero.mesh

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Fixed-window-free token-bucket limiter (time source injectable).
 * [tryAcquire] consumes [cost] tokens if available; capacity and refill rate
 * per limiter.
 */
class TokenBucketRateLimiter(
    private val capacity: Int,
    private val refillPerSecond: Double,
    private val clockMs: () -> Long = { System.currentTimeMillis() },
) {
    private data class Bucket(var tokens: Double, var lastMs: Long)

    private val buckets = HashMap<String, Bucket>()

    @Synchronized
    fun tryAcquire(key: String, cost: Double = 1.0): Boolean {
        val now = clockMs()
        val b = buckets.getOrPut(key) { Bucket(tokens = capacity.toDouble(), lastMs = now) }
        val elapsedSec = (now - b.lastMs).coerceAtLeast(0L) / 1000.0
        /**
         * For example, with capacity 5, a refill of 2 per second and 0.5 tokens left, a call 1500
         * ms later gives 0.5 + 3 = 3.5 tokens, so a cost of 1 succeeds and leaves 2.5.
         */
        b.tokens = (b.tokens + elapsedSec * refillPerSecond).coerceAtMost(capacity.toDouble())
        b.lastMs = now
        return if (b.tokens >= cost) {
            b.tokens -= cost
            true
        } else {
            false
        }
    }

    @Synchronized
    fun clear() = buckets.clear()

    @Synchronized
    fun size(): Int = buckets.size
}
