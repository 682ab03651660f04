package app.renbero.shared.online

/** Which way a browser/native frame travels; [wireValue] is its byte in frames and nonces. */
enum class BrowserNativeDirection(@JvmField val wireValue: Int) { OFFERER_TO_ANSWERER(1), ANSWERER_TO_OFFERER(2) }
