/*
 * A validated run of count chunk indices beginning at startIndex.
 */
package app.renbero.shared.file

data class ChunkRange(val startIndex: Int, val count: Int) {
    init {
        require(startIndex >= 0) { "range start must be non-negative" }
        require(count > 0) { "range count must be positive" }
        // Summed as Long, so a start of Int.MAX_VALUE with count 1 fails instead of wrapping
        // negative.
        require(startIndex.toLong() + count <= Int.MAX_VALUE.toLong()) { "range overflows" }
    }
}
