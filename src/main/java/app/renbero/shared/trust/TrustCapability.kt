/*
 * Lists peer capabilities, each paired with a distinct bit index.
 */
package app.renbero.shared.trust

enum class TrustCapability(val bit: Int) {
    CHAT(0),
    FILES(1),
}
