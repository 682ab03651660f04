package app.renbero.shared.call

/**
 * What the call journal says of one mailbox message or call end. The reader delivers ACCEPTED, acks
 * DUPLICATE, EXPIRED and TERMINAL without delivering, and leaves the rest on the relay.
 */
enum class CallMailboxAdmissionResult { ACCEPTED, DUPLICATE, EXPIRED, TERMINAL, DENIED, CAPACITY, CLOCK_ROLLBACK, STORAGE_UNAVAILABLE }
