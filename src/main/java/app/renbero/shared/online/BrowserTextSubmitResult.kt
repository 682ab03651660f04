package app.renbero.shared.online

/** Outcome of handing a text to the browser link for delivery. */
enum class BrowserTextSubmitResult { ACCEPTED_SENT, ACCEPTED_QUEUED, ACCEPTED_PROJECTION_PENDING, REJECTED }
