/*
 * Builds domain-tagged byte inputs for trust proofs. One input is a one-byte capability bitmask.
 * The other is a transcript that joins a request's and its acceptance's signing inputs, built only
 * after checking that both describe the same exchange.
 */
package app.renbero.shared.trust

object TrustTranscript {
    private val DOMAIN = "RenbeRo trust proof transcript v1\u0000".encodeToByteArray()
    private val CAPABILITY_DOMAIN = "RenbeRo trust capabilities v1\u0000".encodeToByteArray()

    fun capabilityInput(capabilities: Set<TrustCapability>): ByteArray {
        require(capabilities.isNotEmpty()) { "at least one capability is required" }
        // Each capability sets bit 1 shl bit, so bits 0 and 2 give mask 5; toByte keeps only the
        // low eight bits.
        val mask = capabilities.fold(0) { acc, capability -> acc or (1 shl capability.bit) }.toByte()
        return CAPABILITY_DOMAIN + byteArrayOf(mask)
    }

    fun input(request: TrustControlMessage, acceptance: TrustControlMessage): ByteArray {
        require(request.kind == TrustControlKind.REQUEST && acceptance.kind == TrustControlKind.ACCEPT)
        require(request.requestId.contentEquals(acceptance.requestId))
        require(request.requesterPeerId.contentEquals(acceptance.requesterPeerId))
        require(request.requesterNoisePublicKey.contentEquals(acceptance.requesterNoisePublicKey))
        require(request.requesterSigningPublicKey.contentEquals(acceptance.requesterSigningPublicKey))
        require(request.recipientPeerId.contentEquals(acceptance.recipientPeerId))
        require(request.recipientNoisePublicKey.contentEquals(acceptance.recipientNoisePublicKey))
        require(request.recipientSigningPublicKey.contentEquals(acceptance.recipientSigningPublicKey))
        // The acceptance may grant only a subset of the requested capabilities.
        require(acceptance.capabilities.all(request.capabilities::contains))
        // The acceptance's validity window must lie inside the request's window.
        require(acceptance.createdAtMs >= request.createdAtMs && acceptance.expiresAtMs <= request.expiresAtMs)
        // The window may span at most 300000 ms, which is five minutes.
        require(acceptance.expiresAtMs - acceptance.createdAtMs <= 300_000L)
        // Request bytes precede acceptance bytes, so swapping them yields a different transcript.
        return DOMAIN +
            TrustControlCodec.signingInput(request) +
            TrustControlCodec.signingInput(acceptance)
    }
}
