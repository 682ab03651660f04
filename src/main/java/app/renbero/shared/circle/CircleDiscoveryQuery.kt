/*
 * Holds a discovery query with a private copy of its 16-byte nonce and a validity window of at
 * most 30 seconds, enforced when it is constructed.
 */
package app.renbero.shared.circle

class CircleDiscoveryQuery(
    scanNonce: ByteArray,
    val issuedAtMs: Long,
    val expiresAtMs: Long,
) {
    private val nonceBytes = scanNonce.copyOf()
    init {
        require(nonceBytes.size == 16)
        require(issuedAtMs >= 0 && expiresAtMs >= issuedAtMs)
        // A query lives at most 30 seconds.
        require(expiresAtMs - issuedAtMs <= 30_000L)
    }

    fun copyScanNonce(): ByteArray = nonceBytes.copyOf()
}
