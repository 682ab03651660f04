/*
 * Protocol range requiring a minimum of at least 1 and a maximum not below it.
 */
package app.renbero.shared.core

data class ProtocolRange(val minimum: Int, val maximum: Int) {
    init {
        require(minimum >= 1) { "minimum protocol must be positive" }
        require(maximum >= minimum) { "invalid protocol range" }
    }
}
