package app.renbero.circle

import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleRootId

/**
 * Public, caller-safe roster row. It intentionally omits signing keys, envelope keys, events,
 * snapshots, and device roots.
 */
data class CircleMemberSummary(
    val rootIdentityId: CircleRootId,
    val role: CircleRole,
    val deviceCount: Int,
    val isLocal: Boolean,
    val canRemove: Boolean,
)
