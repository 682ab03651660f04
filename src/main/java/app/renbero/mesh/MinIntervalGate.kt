/*
 * Allows one call per key per interval: allow records the time of each accepted call, and a call
 * less than intervalMs later is refused without updating that time.
 */
package app.renbero.mesh

import java.util.HashMap

/**
 * Minimum interval between allowed calls, keyed by an opaque string.
 */
class MinIntervalGate(
    private val intervalMs: Long,
    private val clockMs: () -> Long = { System.currentTimeMillis() },
) {
    private val last = HashMap<String, Long>()

    @Synchronized
    fun allow(key: String): Boolean {
        val now = clockMs()
        val prev = last[key]
        if (prev != null && now - prev < intervalMs) return false
        last[key] = now
        return true
    }

    @Synchronized
    fun clear() {
        last.clear()
    }
}
