/*
 * Two-value enum telling an outgoing trust request from an incoming one.
 */
package app.renbero.store

enum class TrustRequestDirection {
    OUTGOING,
    INCOMING,
}
