package app.renbero.circle

/** Caller-safe result of queueing missing Circle delivery targets. */
data class CircleMessageRetryResult(
    val queued: Int,
    val pending: Int,
)
