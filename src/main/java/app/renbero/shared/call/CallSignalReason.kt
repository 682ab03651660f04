package app.renbero.shared.call

/** Reason byte of a decline or hangup signal frame. */
enum class CallSignalReason(@JvmField val code: Int) { NORMAL(1), DECLINED(2), TIMEOUT(3), FAILED(4) }
