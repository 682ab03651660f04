package app.renbero.shared.call

/** Outcome of one exchange with the call mailbox. */
enum class CallMailboxExchangeStatus { OK, DENIED, BUDGET, BUSY, CLOSED, NETWORK, HTTP, BAD_SIGNAL, STORAGE }
