package app.renbero.store

data class CachedPublicPacket(
    val fingerprint: String,
    val wire: ByteArray,
    val timestampMs: Long,
    val cachedAtMs: Long,
) {
    // Identity is the fingerprint and wire bytes; the timestamps are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CachedPublicPacket) return false
        return fingerprint == other.fingerprint && wire.contentEquals(other.wire)
    }

    /**
     * Timestamps are left out so the hash agrees with equals; 31 mixes the two parts.
     */
    override fun hashCode(): Int = fingerprint.hashCode() * 31 + wire.contentHashCode()
}
