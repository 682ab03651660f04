package app.renbero.shared.call

/** Stage of one call as the call screen shows it. */
enum class CallState { IDLE, OUTGOING_RINGING, INCOMING_RINGING, ACCEPTING, CONNECTING, ACTIVE, ENDED, DECLINED }
