package app.renbero.shared.online

/** Kind byte of a browser/native frame. */
enum class BrowserNativeFrameKind(@JvmField val code: Int) { CONFIRM_TRANSCRIPT(1), APPLICATION(2) }
