package app.renbero.mesh

/** Whether a peer is ready for pairing, or why it is not. */
enum class PairingReadiness {
    /**
     * READY is the only value meaning pairing may proceed; every other value names why it may not.
     */
    READY,
    SELF,
    NOT_YET_VALID,
    EXPIRED,
    PEER_NOT_SEEN,
    ANNOUNCE_NOT_AUTHENTICATED,
    IDENTITY_MISMATCH,
}
