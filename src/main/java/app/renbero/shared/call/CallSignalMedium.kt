package app.renbero.shared.call

/** Medium byte of an invite signal frame. */
enum class CallSignalMedium(@JvmField val code: Int) { AUDIO(1), VIDEO(2) }
