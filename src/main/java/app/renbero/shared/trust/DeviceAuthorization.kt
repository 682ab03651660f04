package app.renbero.shared.trust

/** Outcome of authorizing a delegated device. */
enum class DeviceAuthorization {
    ALLOWED,
    /**
     * Each value other than ALLOWED names a single reason for refusal.
     */
    UNKNOWN_ROOT,
    BAD_SIGNATURE,
    NOT_YET_VALID,
    EXPIRED,
    REVOKED,
    PERMISSION_DENIED,
}
