package app.renbero.mesh

/** Result of verifying a pairing code and SAS confirmation. */
enum class PairingVerifyResult {
    /**
     * Only VERIFIED is success; every other value is a distinct reason the code or SAS check
     * failed.
     */
    VERIFIED,
    INVALID_CODE,
    WRONG_PEER,
    NOT_READY,
    NOT_YET_VALID,
    EXPIRED,
    REPLAYED,
    SAS_MISMATCH,
    CAPACITY_EXCEEDED,
    SECURE_STORE_FAILED,
}
