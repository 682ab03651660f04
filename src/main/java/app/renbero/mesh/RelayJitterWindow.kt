package app.renbero.mesh

/** Random delay window (ms) for a relay transmission. */
data class RelayJitterWindow(
    val minMs: Int,
    val maxMs: Int,
) {
    /**
     * Enforces 0 <= minMs <= maxMs, so an equal min and max is a fixed delay.
     */
    init {
        require(minMs >= 0)
        require(maxMs >= minMs)
    }
}
