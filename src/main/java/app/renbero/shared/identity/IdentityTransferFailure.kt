package app.renbero.shared.identity

/** Why an identity transfer ended without moving the identity. */
enum class IdentityTransferFailure {
    /** Three scanned bundles in a row did not open under this session's key. */
    THREE_STRIKES,
    /**
     * Refused by the other side, unlike USER_CANCELLED, which ends it here.
     */
    PEER_REJECTION,
    /** The user saw different SAS codes on the two phones. */
    SAS_MISMATCH,
    /** The scanned or typed text is not the transfer code this step expects. */
    INVALID_QR,
    USER_CANCELLED,
}
