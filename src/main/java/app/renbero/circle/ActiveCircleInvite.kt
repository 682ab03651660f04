/*
 * Immutable value record for one circle invite, holding its epoch, enrollment bundle, creation and
 * expiry times in milliseconds, and current status.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleId

data class ActiveCircleInvite(
    val id: String,
    val circleId: CircleId,
    val epoch: Long,
    val enrollmentBundle: String,
    val sas: String,
    val publicLabel: String,
    val memberCount: Int,
    val createdAtMs: Long,
    val expiresAtMs: Long,
    val discoverable: Boolean,
    val status: ActiveCircleInviteStatus,
)
