package app.renbero.shared.online

/** The requests of the browser rendezvous endpoint; the lowercase name is the JSON action. */
enum class BrowserRendezvousHttpAction { REGISTER, SEND, READ, ACK }
