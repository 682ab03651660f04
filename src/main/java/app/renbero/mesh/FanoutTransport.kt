package app.renbero.mesh

/**
 * Transport axis for fanout targeting, each with a [preference] value
 * (CENTRAL=0, PERIPHERAL=1).
 */
enum class FanoutTransport(val preference: Int) { CENTRAL(0), PERIPHERAL(1) }
