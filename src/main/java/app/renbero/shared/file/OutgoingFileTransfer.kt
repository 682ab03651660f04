/*
 * Handles the sending side of one offered file. The receiver's accept or want replaces the list of
 * wanted chunk ranges, and nextChunkIndex walks that list one index at a time using a cursor made
 * of a range position and an offset. Each new accept or want resets the cursor, so sending
 * restarts from the head of the new list. The final ack decides whether the route completes or
 * fails.
 */
package app.renbero.shared.file

class OutgoingFileTransfer(val offer: FileOffer) {
    val route = TransferRouteTracker(initialLifecycle = TransferLifecycle.WAITING_ACCEPT)
    private var wantedRanges: List<ChunkRange> = emptyList()
    private var rangeIndex = 0
    private var offsetInRange = 0

    fun onAccept(accept: FileAccept) {
        require(accept.fileId == offer.fileId) { "accept belongs to another file" }
        replaceWantedRanges(accept.wantedRanges)
    }

    fun onWant(want: FileWant) {
        require(want.fileId == offer.fileId) { "want belongs to another file" }
        replaceWantedRanges(want.missingRanges)
    }

    /**
     * Example: ranges (start 4, count 2) and (start 10, count 1) yield 4, 5, 10, then null. An
     * empty list, or a zero-count range, is skipped straight to null or to the next range.
     */
    fun nextChunkIndex(): Int? {
        while (rangeIndex < wantedRanges.size) {
            val range = wantedRanges[rangeIndex]
            if (offsetInRange < range.count) {
                val index = range.startIndex + offsetInRange
                offsetInRange++
                require(index in 0 until offer.chunkCount) { "requested chunk out of range" }
                return index
            }
            rangeIndex++
            offsetInRange = 0
        }
        return null
    }

    fun onAck(ack: FileAck) {
        require(ack.fileId == offer.fileId) { "ack belongs to another file" }
        if (ack.status == FileAckStatus.VERIFIED_COMPLETE &&
            ack.storedAndVerifiedBytes == offer.byteCount
        ) {
            route.complete()
        } else if (ack.status != FileAckStatus.VERIFIED_COMPLETE) {
            route.fail()
        }
    }

    private fun replaceWantedRanges(ranges: List<ChunkRange>) {
        FileProtocolValidation.requireRanges(ranges)
        ranges.forEach {
            // Summed as Long so large ranges cannot overflow past the bound check.
            require(it.startIndex.toLong() + it.count <= offer.chunkCount) {
                "requested chunk range out of bounds"
            }
        }
        wantedRanges = ranges
        rangeIndex = 0
        offsetInRange = 0
    }
}
