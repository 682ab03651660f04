/*
 * Checks changes to a persisted transfer state against a fixed transition table and stamps each
 * change with a time. transition accepts staying in the same lifecycle or moving to one listed by
 * allowedTargets. It rejects a timestamp earlier than the stored one, though an equal timestamp
 * passes. It returns a fresh state carrying the new lifecycle, failure and time.
 */
package app.renbero.shared.file

object TransferStateMachine {
    fun transition(
        current: DurableTransferState,
        lifecycle: TransferLifecycle,
        nowMs: Long,
        failure: TransferFailure = TransferFailure.NONE,
    ): DurableTransferState {
        val from = current.lifecycle
        // Example: TRANSFERRING to COMPLETED throws because completion must pass through
        // VERIFYING. Staying in TRANSFERRING passes this check.
        require(lifecycle == from || lifecycle in allowedTargets(from)) {
            "invalid transfer transition $from -> $lifecycle"
        }
        require(nowMs >= current.updatedAtMs) { "transfer time moved backwards" }
        // The failure argument replaces the stored one, so a call made without a failure resets it
        // to NONE.
        return DurableTransferState(lifecycle, failure, nowMs)
    }

    fun allowedTargets(lifecycle: TransferLifecycle): Set<TransferLifecycle> = when (lifecycle) {
        TransferLifecycle.PREPARING -> setOf(
            TransferLifecycle.WAITING_ROUTE,
            TransferLifecycle.WAITING_ACCEPT,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.FAILED,
        )
        TransferLifecycle.WAITING_ACCEPT -> setOf(
            TransferLifecycle.WAITING_ROUTE,
            TransferLifecycle.TRANSFERRING,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.FAILED,
            TransferLifecycle.EXPIRED,
        )
        TransferLifecycle.WAITING_ROUTE -> setOf(
            TransferLifecycle.WAITING_ACCEPT,
            TransferLifecycle.TRANSFERRING,
            TransferLifecycle.PAUSED,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.FAILED,
            TransferLifecycle.EXPIRED,
        )
        TransferLifecycle.TRANSFERRING -> setOf(
            TransferLifecycle.WAITING_ACCEPT,
            TransferLifecycle.WAITING_ROUTE,
            TransferLifecycle.VERIFYING,
            TransferLifecycle.PAUSED,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.FAILED,
            TransferLifecycle.EXPIRED,
        )
        TransferLifecycle.VERIFYING -> setOf(
            TransferLifecycle.COMPLETED,
            TransferLifecycle.FAILED,
            TransferLifecycle.EXPIRED,
        )
        TransferLifecycle.PAUSED -> setOf(
            TransferLifecycle.WAITING_ROUTE,
            TransferLifecycle.WAITING_ACCEPT,
            TransferLifecycle.TRANSFERRING,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.EXPIRED,
        )
        // FAILED can be retried by returning to a waiting stage.
        TransferLifecycle.FAILED -> setOf(
            TransferLifecycle.WAITING_ROUTE,
            TransferLifecycle.WAITING_ACCEPT,
            TransferLifecycle.EXPIRED,
            TransferLifecycle.CANCELLED,
        )
        // COMPLETED may only fall back to FAILED; CANCELLED and EXPIRED have no exits.
        TransferLifecycle.COMPLETED -> setOf(TransferLifecycle.FAILED)
        TransferLifecycle.CANCELLED,
        TransferLifecycle.EXPIRED -> emptySet()
    }
}
