package app.renbero.shared.call

/** The four actions of the call mailbox on the relay. */
enum class CallMailboxHttpAction { REGISTER, SEND, READ, ACK }
