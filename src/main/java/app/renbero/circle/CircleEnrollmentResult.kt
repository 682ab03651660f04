/*
 * Enumerates the outcomes an enrollment step can report, covering successes and failures in
 * validation, verification, storage, transport and authorization.
 */
package app.renbero.circle

enum class CircleEnrollmentResult {
    CREATED,
    JOIN_REQUEST_SENT,
    INVALID_QR,
    EXPIRED,
    INVITER_NOT_NEARBY,
    IDENTITY_MISMATCH,
    SAS_MISMATCH,
    STORAGE_UNAVAILABLE,
    TRANSPORT_UNAVAILABLE,
    APPROVED,
    DELIVERY_PARTIAL,
    NO_PENDING_REQUEST,
    UNAUTHORIZED,
    MEMBER_REMOVED,
}
