package app.renbero.shared.online

/** What became of a browser text or receipt handed to the text store. */
enum class BrowserTextHandleResult { CONTINUE, STALE, QUEUE_FAILED, FINGERPRINT_MISMATCH }
