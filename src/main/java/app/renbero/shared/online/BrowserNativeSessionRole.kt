package app.renbero.shared.online

/** Side of a browser/native session: the one that made the offer or the one that answered it. */
enum class BrowserNativeSessionRole { OFFERER, ANSWERER }
