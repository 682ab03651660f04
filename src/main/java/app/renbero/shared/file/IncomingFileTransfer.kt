/*
 * Handles the receiving side of one offered file. The ledger records stored and verified chunks,
 * and both the acceptance and the resume request ask for its missing ranges. Each verified chunk
 * updates the ledger. Once the ledger reports complete, the route is marked completed and a final
 * acknowledgement becomes available.
 */
package app.renbero.shared.file

class IncomingFileTransfer(
    val offer: FileOffer,
    restoredVerifiedIndices: Iterable<Int> = emptyList(),
) {
    val ledger = FileReceiveLedger(offer, restoredVerifiedIndices)
    val route = TransferRouteTracker()

    fun acceptance(storageBudgetBytes: Long): FileAccept {
        // A budget below the offered byte count throws IllegalArgumentException instead of
        // producing an accept.
        require(storageBudgetBytes >= offer.byteCount) { "insufficient storage budget" }
        return FileAccept(
            fileId = offer.fileId,
            storageBudgetBytes = storageBudgetBytes,
            wantedRanges = ledger.missingRanges(),
        )
    }

    fun onCryptographicallyVerifiedChunk(index: Int): ChunkStoreResult =
        ledger.markStoredAndCryptographicallyVerified(index).also {
            if (ledger.complete) route.complete()
        }

    fun resumeRequest(): FileWant = FileWant(offer.fileId, ledger.missingRanges())

    fun finalAcknowledgement(): FileAck? = if (ledger.complete) {
        FileAck(
            fileId = offer.fileId,
            status = FileAckStatus.VERIFIED_COMPLETE,
            storedAndVerifiedBytes = offer.byteCount,
        )
    } else null
}
