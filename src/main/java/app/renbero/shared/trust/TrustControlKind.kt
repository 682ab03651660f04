/*
 * Lists trust control message kinds, each paired with its one-byte wire code.
 */
package app.renbero.shared.trust

enum class TrustControlKind(val code: Int) {
    REQUEST(1),
    ACCEPT(2),
    DECLINE(3),
    GRANT(4),
    REVOKE(5),
    ACK(6)
}
