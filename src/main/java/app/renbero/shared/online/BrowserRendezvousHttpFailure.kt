package app.renbero.shared.online

/** Why a request to the browser rendezvous endpoint gave no usable answer. */
enum class BrowserRendezvousHttpFailure { CANCELLED, DENIED, BUSY, NETWORK, HTTP, BAD_RESPONSE }
