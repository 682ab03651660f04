package app.renbero.shared.online

/** What one step of a browser rendezvous exchange did. */
enum class BrowserRendezvousExchangeStatus {
    REGISTERED, SENT, RECEIVED, ACKNOWLEDGED, IDLE, DEFERRED, BUSY, EXPIRED, FAILED, DENIED, CLOSED
}
