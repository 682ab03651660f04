package app.renbero.mesh

import kotlin.math.roundToLong

/**
 * Presence cadence: announce at the fast interval until at least one
 * authenticated direct peer has been stable for the stability window, then
 * switch to a jittered interval between the stable minimum and maximum.
 * With adaptation off, the legacy fixed interval is used.
 */
object AdaptiveAnnouncePolicy {

    const val LEGACY_INTERVAL_MS = 10_000L
    const val FAST_INTERVAL_MS = 4_000L
    const val STABILITY_WINDOW_MS = 20_000L
    const val STABLE_MIN_INTERVAL_MS = 15_000L
    const val STABLE_MAX_INTERVAL_MS = 30_000L

    fun intervalMs(
        authenticatedDirectPeers: Int,
        stableForMs: Long,
        jitterUnit: Double,
        adaptive: Boolean = true,
    ): Long {
        if (!adaptive) return LEGACY_INTERVAL_MS
        // A peer count of zero or less, or a stability shorter than the window, keeps the fast
        // cadence.
        if (authenticatedDirectPeers <= 0 || stableForMs < STABILITY_WINDOW_MS) {
            return FAST_INTERVAL_MS
        }

        // Out-of-range jitter is clamped, so the result always lies in 15000..30000 ms; jitter 0.5
        // gives 22500 ms.
        val jitter = jitterUnit.coerceIn(0.0, 1.0)
        val range = (STABLE_MAX_INTERVAL_MS - STABLE_MIN_INTERVAL_MS).toDouble()
        return (STABLE_MIN_INTERVAL_MS + jitter * range).roundToLong()
    }
}
