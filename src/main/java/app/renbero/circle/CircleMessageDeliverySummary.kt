package app.renbero.circle

import app.renbero.shared.circle.CircleContentKind

/** Caller-safe delivery state for one message across its target devices. */
data class CircleMessageDeliverySummary(
    val contentIdHex: String,
    val kind: CircleContentKind,
    val deliveredDevices: Int,
    val targetDevices: Int,
)
