/*
 * Holds the two cipher states of one peer's finished handshake: one encrypts outgoing data and the
 * other decrypts incoming data, both with empty associated data. It also counts consecutive
 * decrypt failures against the time of the last success, so callers can tell when the session has
 * stayed broken. All of this runs under the instance lock.
 */
package app.renbero.crypto.noise

import app.renbero.protocol.toHex

/**
 * Transport-phase Noise session. Thread-safe via lock on encrypt/decrypt.
 */
class NoiseSession(
    private val peerId: ByteArray,
    val remoteStaticPublicKey: ByteArray,
    private val sendCipher: CipherState,
    private val recvCipher: CipherState,
    private val createdAtMs: Long = System.currentTimeMillis(),
) {
    val remoteFingerprint: String = NoiseCrypto.fingerprint(remoteStaticPublicKey)

    private var consecutiveFailures = 0
    /**
     * Starts at creation time, so failures soon after the session is built still count against the
     * window.
     */
    private var lastSuccessMs: Long = createdAtMs

    @Synchronized
    fun encrypt(plaintext: ByteArray): ByteArray = sendCipher.encryptWithAd(ByteArray(0), plaintext)

    @Synchronized
    fun decrypt(ciphertext: ByteArray): ByteArray = recvCipher.decryptWithAdLookahead(ByteArray(0), ciphertext, 16)

    @Synchronized
    fun recordDecryptSuccess(nowMs: Long = System.currentTimeMillis()) {
        consecutiveFailures = 0
        lastSuccessMs = nowMs
    }

    /**
     * Returns true once [STABLE_THRESHOLD] consecutive failures have occurred and at least
     * [STABLE_WINDOW_MS] has passed since the last success.
     */
    @Synchronized
    fun recordDecryptFailure(nowMs: Long = System.currentTimeMillis()): Boolean {
        consecutiveFailures += 1
        // Example: eight failures within 20 s of the last success return false. The counter keeps
        // rising, so the next failure after 20 s returns true. A success resets both values.
        return consecutiveFailures >= STABLE_THRESHOLD && (nowMs - lastSuccessMs) >= STABLE_WINDOW_MS
    }

    fun destroy() {
        sendCipher.destroy()
        recvCipher.destroy()
    }

    fun shortFp(): String = remoteFingerprint.take(16)

    override fun toString(): String = "NoiseSession(peer=${peerId.toHex().take(8)} fp=${shortFp()})"

    companion object {
        const val STABLE_THRESHOLD = 8
        const val STABLE_WINDOW_MS = 20_000L
    }
}
