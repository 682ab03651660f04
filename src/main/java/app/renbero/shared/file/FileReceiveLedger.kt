/*
 * Tracks which chunks of an offered file have been stored and verified, with one flag per chunk
 * index. It can be seeded with indices restored from earlier progress and counts each index once.
 * It reports completion and turns the gaps into ranges for a want request.
 */
package app.renbero.shared.file

class FileReceiveLedger(
    val offer: FileOffer,
    restoredVerifiedIndices: Iterable<Int> = emptyList()
) {
    private val stored = BooleanArray(offer.chunkCount)
    var storedChunkCount = 0
        private set

    /**
     * Restored indices may repeat and each counts once, but an out-of-range index throws.
     */
    init {
        restoredVerifiedIndices.forEach { index ->
            require(index in stored.indices) { "restored chunk index out of range" }
            if (!stored[index]) {
                stored[index] = true
                storedChunkCount++
            }
        }
    }

    val complete: Boolean
        get() = storedChunkCount == offer.chunkCount

    /**
     * Marks a chunk only once; a repeated or out-of-range index returns a result instead of
     * throwing and leaves the count unchanged.
     */
    fun markStoredAndCryptographicallyVerified(index: Int): ChunkStoreResult {
        if (index !in stored.indices) {
            return ChunkStoreResult.OUT_OF_RANGE
        }
        if (stored[index]) {
            return ChunkStoreResult.DUPLICATE
        }
        stored[index] = true
        storedChunkCount++
        return ChunkStoreResult.STORED
    }

    /**
     * Example: flags [stored, missing, missing, stored, missing] give ranges (1, 2) and (4, 1).
     * Runs come out ascending and disjoint, and scanning stops after maxRanges runs, so later gaps
     * wait for a later call.
     */
    fun missingRanges(maxRanges: Int = FileProtocolValidation.MAX_RANGES): List<ChunkRange> {
        require(maxRanges > 0)
        val result = mutableListOf<ChunkRange>()
        var index = 0
        while (index < stored.size && result.size < maxRanges) {
            while (index < stored.size && stored[index]) {
                index++
            }
            if (index >= stored.size) {
                break
            }
            val start = index
            while (index < stored.size && !stored[index]) {
                index++
            }
            result += ChunkRange(start, index - start)
        }
        return result
    }
}
