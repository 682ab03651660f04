/*
 * Enumerates the six states a trust request record can hold.
 */
package app.renbero.store

enum class TrustRequestStatus {
    PENDING,
    ACCEPTED_PENDING_PROOF,
    ACTIVE,
    DECLINED,
    REVOKED,
    EXPIRED,
}
