package app.renbero.shared.online

/** A reconnect grant this phone issued to a browser, or one it received from the browser. */
enum class BrowserReconnectGrantDirection { ISSUED, RECEIVED }
