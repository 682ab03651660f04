/*
 * Holds one trust control record and rejects any malformed record while it is being built, so a
 * TrustControlMessage that exists has already passed every size, lifetime, capability and per-kind
 * rule. The init block checks the fields shared by all kinds, then hands off to validateByKind for
 * each kind's role, proof and transcript rules. Equality compares the byte arrays by content. The
 * accessors return copies of the stored arrays.
 */
package app.renbero.shared.trust

/** Logical trust control record, validated at construction. */
data class TrustControlMessage(
    val kind: TrustControlKind,
    val actorRole: TrustActorRole,
    val requestId: ByteArray,
    val requesterPeerId: ByteArray,
    val requesterNoisePublicKey: ByteArray,
    val requesterSigningPublicKey: ByteArray,
    val recipientPeerId: ByteArray,
    val recipientNoisePublicKey: ByteArray,
    val recipientSigningPublicKey: ByteArray,
    val createdAtMs: Long,
    val expiresAtMs: Long,
    val capabilities: Set<TrustCapability>,
    val proofMethod: TrustProofMethod,
    val nonce: ByteArray,
    val transcriptSha256: ByteArray,
    val signature: ByteArray = ByteArray(0),
) {
    /**
     * Checks run in this order, and the first failing require throws IllegalArgumentException with
     * its message. The kind-specific checks run last, so their failures show only after every
     * shared check has passed.
     */
    init {
        require(requestId.size == REQUEST_ID_BYTES) { "invalid trust request id" }
        require(requesterPeerId.size == PEER_ID_BYTES && recipientPeerId.size == PEER_ID_BYTES) {
            "invalid trust peer id"
        }
        require(
            requesterNoisePublicKey.size == PUBLIC_KEY_BYTES &&
                requesterSigningPublicKey.size == PUBLIC_KEY_BYTES &&
                recipientNoisePublicKey.size == PUBLIC_KEY_BYTES &&
                recipientSigningPublicKey.size == PUBLIC_KEY_BYTES
        ) { "invalid trust identity key" }
        // The two peer ids are compared by content, not by reference, so equal bytes in separate
        // arrays still count as self trust.
        require(!requesterPeerId.contentEquals(recipientPeerId)) { "self trust is invalid" }
        // A creation time of zero is allowed, but expiry must be strictly later. For example,
        // createdAtMs 1000 with expiresAtMs 1000 fails.
        require(createdAtMs >= 0L && expiresAtMs > createdAtMs) { "invalid trust lifetime" }
        // This limit covers every kind and is 31,536,000,000 ms (365 days). With createdAtMs 0, an
        // expiresAtMs of 31,536,000,001 fails.
        require(
            expiresAtMs - createdAtMs <=
                MAX_GRANT_LIFETIME_MS
        ) { "trust lifetime too long" }
        // Requests get a tighter limit of 86,400,000 ms. A request that expires 86,400,001 ms
        // after it was created passes the check above but fails here.
        if (kind == TrustControlKind.REQUEST) {
            require(expiresAtMs - createdAtMs <= MAX_REQUEST_LIFETIME_MS) { "request lifetime too long" }
        }
        require(nonce.size == NONCE_BYTES) { "invalid trust nonce" }
        require(transcriptSha256.size == TRANSCRIPT_BYTES) { "invalid trust transcript" }
        // The signature is either empty, as it is by default, or exactly 64 bytes. A 63-byte
        // signature is rejected.
        require(signature.isEmpty() || signature.size == SIGNATURE_BYTES) { "invalid trust signature" }
        // REQUEST, ACCEPT and GRANT need at least one capability. DECLINE and REVOKE pass whatever
        // their capabilities are, and the ACK branch below requires an empty set.
        require(!(kind == TrustControlKind.REQUEST || kind == TrustControlKind.ACCEPT || 
                  kind == TrustControlKind.GRANT) || capabilities.isNotEmpty()) {
            "at least one capability is required"
        }
        validateByKind()
    }

    // Only GRANT and ACK carry a transcript hash; every other kind must leave it all zero.
    private fun validateByKind() {
        // These requires have no message, so a failure here throws with Kotlin's default "Failed
        // requirement." text.
        when (kind) {
            TrustControlKind.REQUEST -> {
                require(actorRole == TrustActorRole.REQUESTER && proofMethod == TrustProofMethod.NONE)
                require(transcriptSha256.all { it == 0.toByte() })
            }
            TrustControlKind.ACCEPT -> {
                require(actorRole == TrustActorRole.RECIPIENT && proofMethod != TrustProofMethod.NONE)
                require(transcriptSha256.all { it == 0.toByte() })
            }
            TrustControlKind.DECLINE -> {
                require(actorRole == TrustActorRole.RECIPIENT && proofMethod == TrustProofMethod.NONE)
                require(transcriptSha256.all { it == 0.toByte() })
            }
            TrustControlKind.GRANT -> {
                require(actorRole == TrustActorRole.RECIPIENT && proofMethod != TrustProofMethod.NONE)
                require(transcriptSha256.any { it != 0.toByte() })
            }
            TrustControlKind.ACK -> {
                require(actorRole == TrustActorRole.REQUESTER && proofMethod != TrustProofMethod.NONE)
                require(capabilities.isEmpty())
                require(transcriptSha256.any { it != 0.toByte() })
            }
            // REVOKE places no limit on actorRole, so a record from either side passes.
            TrustControlKind.REVOKE -> {
                require(proofMethod == TrustProofMethod.NONE)
                require(transcriptSha256.all { it == 0.toByte() })
            }
        }
    }

    // Byte arrays compare by content, matching the generated hashCode.
    override fun equals(other: Any?): Boolean =
        this === other || other is TrustControlMessage &&
            kind == other.kind && actorRole == other.actorRole &&
            requestId.contentEquals(other.requestId) &&
            requesterPeerId.contentEquals(other.requesterPeerId) &&
            requesterNoisePublicKey.contentEquals(other.requesterNoisePublicKey) &&
            requesterSigningPublicKey.contentEquals(other.requesterSigningPublicKey) &&
            recipientPeerId.contentEquals(other.recipientPeerId) &&
            recipientNoisePublicKey.contentEquals(other.recipientNoisePublicKey) &&
            recipientSigningPublicKey.contentEquals(other.recipientSigningPublicKey) &&
            createdAtMs == other.createdAtMs && expiresAtMs == other.expiresAtMs &&
            capabilities == other.capabilities && proofMethod == other.proofMethod &&
            nonce.contentEquals(other.nonce) &&
            transcriptSha256.contentEquals(other.transcriptSha256) &&
            signature.contentEquals(other.signature)

    /**
     * Picks the peer id of the side named by actorRole and returns a copy, so callers who change
     * the result cannot change this record.
     */
    fun actorPeerId(): ByteArray = when (actorRole) {
        TrustActorRole.REQUESTER -> requesterPeerId
        TrustActorRole.RECIPIENT -> recipientPeerId
    }.copyOf()

    fun actorSigningPublicKey(): ByteArray = when (actorRole) {
        TrustActorRole.REQUESTER -> requesterSigningPublicKey
        TrustActorRole.RECIPIENT -> recipientSigningPublicKey
    }.copyOf()

    /**
     * Returns a copy of the other party's peer id, or null when localPeerId matches neither side.
     * The init block forbids equal peer ids, so at most one branch can match.
     */
    fun peerOpposite(localPeerId: ByteArray): ByteArray? = when {
        localPeerId.contentEquals(requesterPeerId) -> recipientPeerId.copyOf()
        localPeerId.contentEquals(recipientPeerId) -> requesterPeerId.copyOf()
        else -> null
    }

    /**
     * Sizes are in bytes and lifetimes are in milliseconds.
     */
    companion object {
        const val REQUEST_ID_BYTES = 16
        const val PEER_ID_BYTES = 8
        const val PUBLIC_KEY_BYTES = 32
        const val NONCE_BYTES = 16
        const val TRANSCRIPT_BYTES = 32
        const val SIGNATURE_BYTES = 64
        const val MAX_REQUEST_LIFETIME_MS = 24L * 60L * 60L * 1_000L
        const val MAX_GRANT_LIFETIME_MS = 365L * 24L * 60L * 60L * 1_000L
        /**
         * Equals 300,000 ms. The init block does not check this limit.
         */
        const val MAX_PROOF_LIFETIME_MS = 5L * 60L * 1_000L
    }
}
