/*
 * Limits for the sync index: nonce and object id sizes, entry count, and a sealed size of 64 KiB.
 * Also holds its unsigned byte ordering, where bytes compare as 0..255 and a shorter common prefix
 * sorts first.
 */
package app.renbero.shared.circle

const val CIRCLE_INDEX_NONCE_BYTES = 12

const val CIRCLE_INDEX_OBJECT_ID_BYTES = 16

const val CIRCLE_INDEX_MAX_ENTRIES = 512

const val CIRCLE_INDEX_MAX_SEALED_BYTES = 64 * 1024

/**
 * Strictly ascending means no two equal neighbours, so duplicates fail this check.
 */
internal fun indexStrictlySorted(values: List<ByteArray>): Boolean =
    values.zipWithNext().all { (left, right) -> indexCompareUnsigned(left, right) < 0 }

internal fun indexCompareUnsigned(left: ByteArray, right: ByteArray): Int {
    val shared = minOf(left.size, right.size)
    for (index in 0 until shared) {
        val leftValue = left[index].toInt() and 0xff
        val rightValue = right[index].toInt() and 0xff
        if (leftValue != rightValue) return leftValue.compareTo(rightValue)
    }
    return left.size.compareTo(right.size)
}
