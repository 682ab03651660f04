/*
 * Pointer icon identified only by its int type: equality needs the exact same class, and the hash
 * is the type itself.
 */
package app.ui.pointer

import app.ui.pointer.o_2

class AndroidPointerIcon(
    val type: Int
) : o_2 {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AndroidPointerIcon
        return type == other.type
    }

    override fun hashCode(): Int = type

    override fun toString(): String = "AndroidPointerIcon(type=$type)"
}
