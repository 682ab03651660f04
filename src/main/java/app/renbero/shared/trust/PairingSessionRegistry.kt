/*
 * Decides whether an entered short authentication string confirms a pairing payload. It remembers
 * each confirmed challenge until that challenge expires, so the same QR code cannot be confirmed
 * twice. The checks run in a fixed order: replay, timing, code match, capacity, then the caller's
 * commit. The first failure is returned, and the challenge is recorded only after every check and
 * the commit pass.
 */
package app.renbero.shared.trust

/** Confirmation replay gate. Expired challenges are pruned; the number of kept challenges is capped. */
class PairingSessionRegistry(private val maxConsumedChallenges: Int = 512) {
    /**
     * Maps each consumed challenge to its payload's expiry time, kept in insertion order.
     */
    private val consumed = linkedMapOf<ByteKey, Long>()

    init {
        require(maxConsumedChallenges > 0)
    }

    fun confirm(
        payload: PairingQrPayload,
        transcriptSha256: ByteArray,
        enteredSas: String,
        nowMs: Long,
    ): PairingConfirmation = confirm(payload, transcriptSha256, enteredSas, nowMs) { true }

    /**
     * Consume the challenge only after [commit] has returned true.
     * If [commit] returns false, the challenge remains available for a later retry.
     */
    fun confirm(
        payload: PairingQrPayload,
        transcriptSha256: ByteArray,
        enteredSas: String,
        nowMs: Long,
        commit: () -> Boolean,
    ): PairingConfirmation {
        require(nowMs >= 0)
        require(transcriptSha256.size == 32)
        // Pruning runs first and removes entries whose expiry has passed, so they neither count
        // toward capacity nor block as replays.
        prune(nowMs)
        val key = ByteKey(payload.challenge)
        if (key in consumed) return PairingConfirmation.REPLAYED
        // Allows the creation time to be up to CLOCK_SKEW_MS ahead: with creation at 200_000, a
        // time of 80_000 passes and 79_999 gives NOT_YET_VALID.
        if (nowMs + CLOCK_SKEW_MS < payload.createdAtMs) return PairingConfirmation.NOT_YET_VALID
        if (nowMs >= payload.expiresAtMs) return PairingConfirmation.EXPIRED
        if (!enteredSas.matches(Regex("[0-9]{6}")) || enteredSas != pairingSas(transcriptSha256)) {
            return PairingConfirmation.SAS_MISMATCH
        }
        // Capacity is checked after the code match, so a full registry still reports SAS_MISMATCH
        // for a wrong code.
        if (consumed.size >= maxConsumedChallenges) return PairingConfirmation.CAPACITY_EXCEEDED
        if (!commit()) return PairingConfirmation.COMMIT_REJECTED
        consumed[key] = payload.expiresAtMs
        return PairingConfirmation.CONFIRMED
    }

    private fun prune(nowMs: Long) {
        consumed.entries.filter { it.value <= nowMs }.map { it.key }.forEach(consumed::remove)
    }

    private class ByteKey(value: ByteArray) {
        /**
         * Copies the array so later changes to the caller's challenge cannot alter a stored key.
         */
        private val bytes = value.copyOf()
        override fun equals(other: Any?): Boolean = other is ByteKey && bytes.contentEquals(other.bytes)
        override fun hashCode(): Int = bytes.contentHashCode()
    }

    companion object {
        const val CLOCK_SKEW_MS: Long = 120_000L
    }
}
