/*
 * Size limits for circle identifiers, hashes, membership and sealed epoch keys, plus two byte
 * helpers: lowercase hex rendering and a strict ordering check. The ordering compares arrays as
 * unsigned bytes and sorts a shorter common prefix first.
 */
package app.renbero.shared.circle

const val CIRCLE_ROOT_ID_BYTES = 32

const val CIRCLE_ID_BYTES = 16

const val CIRCLE_HASH_BYTES = 32

const val CIRCLE_MAX_MEMBERS = 20

const val CIRCLE_MAX_DEVICES_PER_MEMBER = 5

const val CIRCLE_MAX_SEALED_EPOCH_KEY_BYTES = 512

internal fun ByteArray.toHex(): String =
    joinToString(separator = "") { value ->
        (value.toInt() and 0xff).toString(16).padStart(2, '0')
    }

internal fun isStrictlySorted(values: List<ByteArray>): Boolean {
    return values.zipWithNext().all { (left, right) -> compareUnsigned(left, right) < 0 }
}

/**
 * Each byte is masked to 0..255, so 0x80 sorts after 0x7f. A tie on every shared byte falls back
 * to length, so [0x01] sorts before [0x01, 0x00].
 */
private fun compareUnsigned(left: ByteArray, right: ByteArray): Int {
    val shared = minOf(left.size, right.size)
    for (index in 0 until shared) {
        val leftValue = left[index].toInt() and 0xff
        val rightValue = right[index].toInt() and 0xff
        if (leftValue != rightValue) return leftValue.compareTo(rightValue)
    }
    return left.size.compareTo(right.size)
}
