/*
 * Maps present and deleted index states to wire integers. Unknown values yield null.
 */
package app.renbero.shared.circle

enum class CircleIndexState(val wire: Int) {
    PRESENT(1),
    DELETED(2);

    companion object {
        fun fromWire(value: Int): CircleIndexState? = entries.firstOrNull { it.wire == value }
    }
}
