package app.renbero.shared.call

/** Why one mailbox request failed; CallMailboxExchange maps them to exchange statuses by this order. */
enum class CallMailboxHttpFailure { DENIED, BUSY, CANCELLED, NETWORK, HTTP, BAD_RESPONSE }
