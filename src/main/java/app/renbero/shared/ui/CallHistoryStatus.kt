package app.renbero.shared.ui

/** How a call history row is shown; the constant is the one its callers name. */
enum class CallHistoryStatus { MISSED }
