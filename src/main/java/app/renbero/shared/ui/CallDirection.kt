package app.renbero.shared.ui

/** Which side placed a call in the call history; INCOMING is the one its callers check, OUTGOING the other. */
enum class CallDirection { INCOMING, OUTGOING }
