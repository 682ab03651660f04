/*
 * Maps index entry kinds to wire integers. fromWire returns null for unknown values.
 */
package app.renbero.shared.circle

enum class CircleIndexKind(val wire: Int) {
    CHAT(1),
    FILE(2);

    companion object {
        fun fromWire(value: Int): CircleIndexKind? = entries.firstOrNull { it.wire == value }
    }
}
