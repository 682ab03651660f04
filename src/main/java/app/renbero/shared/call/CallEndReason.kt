package app.renbero.shared.call

/** Why a call ended. */
enum class CallEndReason { COMPLETED, MISSED, MEDIA_FAILED }
