/*
 * Records a peer's request to join a circle under a root identity, with the role requested and the
 * time of the request.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleRootId

data class PendingCircleJoin(
    val id: String,
    val circleId: CircleId,
    val peerHex: String,
    val rootIdentityId: CircleRootId,
    val requestedRole: CircleRole,
    val requestedAtMs: Long,
)
