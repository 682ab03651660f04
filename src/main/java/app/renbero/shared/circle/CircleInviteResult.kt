/*
 * Outcome of checking an invite: ALLOWED, or one named reason for refusing it.
 */
package app.renbero.shared.circle

enum class CircleInviteResult {
    ALLOWED,
    WRONG_CIRCLE,
    WRONG_EPOCH,
    BAD_MANIFEST_HASH,
    EXPIRED,
    INVITER_NOT_ADMIN,
    ROLE_NOT_ALLOWED,
    UNKNOWN_DEVICE,
    BAD_SIGNATURE,
}
