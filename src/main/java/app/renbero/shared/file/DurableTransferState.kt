/*
 * Pairs a transfer lifecycle with a failure reason and a non-negative timestamp, and rejects
 * combinations that do not fit together.
 */
package app.renbero.shared.file

data class DurableTransferState(
    val lifecycle: TransferLifecycle,
    val failure: TransferFailure = TransferFailure.NONE,
    val updatedAtMs: Long
) {
    init {
        require(updatedAtMs >= 0) { "negative transfer update time" }
        // A failure other than NONE is kept only in FAILED, EXPIRED, WAITING_ROUTE or PAUSED; any
        // other lifecycle with a failure throws.
        require(lifecycle == TransferLifecycle.FAILED ||
            lifecycle == TransferLifecycle.EXPIRED ||
            lifecycle == TransferLifecycle.WAITING_ROUTE ||
            lifecycle == TransferLifecycle.PAUSED ||
            failure == TransferFailure.NONE) {
            "active transfer cannot retain an unrelated failure"
        }
        // EXPIRED also pins failure to TransferFailure.EXPIRED, so EXPIRED with NONE is rejected.
        require(lifecycle != TransferLifecycle.EXPIRED || failure == TransferFailure.EXPIRED) {
            "expired lifecycle requires expired failure"
        }
    }
}
