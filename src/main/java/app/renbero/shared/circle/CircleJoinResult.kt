/*
 * Outcomes of checking a join request against its invite and the current manifest.
 */
package app.renbero.shared.circle

enum class CircleJoinResult {
    ALLOWED,
    BAD_INVITE,
    EXPIRED,
    WRONG_ROLE,
    BAD_CHALLENGE,
    ROOT_ID_MISMATCH,
    DUPLICATE_MEMBER,
    DUPLICATE_DEVICE,
    CIRCLE_FULL,
    BAD_DEVICE_SIGNATURE,
    BAD_ROOT_SIGNATURE,
}
