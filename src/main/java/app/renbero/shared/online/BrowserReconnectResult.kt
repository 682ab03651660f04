package app.renbero.shared.online

/** Outcome of an update to the browser reconnect registry. */
enum class BrowserReconnectResult { STORED, DUPLICATE, CONFLICT, STALE, REVOKED, MISSING, INVALID, CAPACITY, UNHEALTHY }
