package app.renbero.shared.online

/** Operation byte of a signed browser/native signal. */
enum class BrowserNativeSignalOperation(@JvmField val code: Int) { OFFER(1), ANSWER(2) }
