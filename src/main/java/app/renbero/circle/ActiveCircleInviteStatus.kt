/*
 * Lists the five states that an invite's status field can take.
 */
package app.renbero.circle

enum class ActiveCircleInviteStatus {
    ACTIVE,
    STOPPED,
    CONSUMED,
    REVOKED,
    EPOCH_INVALIDATED,
}
