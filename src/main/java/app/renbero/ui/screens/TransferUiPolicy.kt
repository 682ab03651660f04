/*
 * Maps a transfer's lifecycle stage and failure reason to UI decisions: whether an incoming
 * transfer can be accepted, whether an outgoing one can be retried or cancelled, and which status
 * string to show. Each function is pure over the two enums, so callers can re-evaluate them on
 * every state change in any order. The accept and retry rules share the waiting and paused stages
 * and differ only in that retry also allows SOURCE_UNAVAILABLE. Any lifecycle not listed falls to
 * false.
 */
package app.renbero.ui.screens

import androidx.annotation.StringRes
import app.renbero.R
import app.renbero.shared.file.TransferFailure
import app.renbero.shared.file.TransferLifecycle

internal fun canAcceptIncoming(lifecycle: TransferLifecycle, failure: TransferFailure): Boolean = when (lifecycle) {
    TransferLifecycle.WAITING_ACCEPT,
    TransferLifecycle.WAITING_ROUTE,
    TransferLifecycle.PAUSED -> true
    // A failed incoming transfer can be accepted again only for these failures; REJECTED, UNSAFE,
    // AUTHENTICATION_FAILED, EXPIRED and SOURCE_UNAVAILABLE give false.
    TransferLifecycle.FAILED -> failure in setOf(
        TransferFailure.NONE,
        TransferFailure.ROUTE_UNAVAILABLE,
        TransferFailure.POLICY_BLOCKED,
        TransferFailure.QUOTA_EXCEEDED,
        TransferFailure.IO_FAILURE,
    )
    else -> false
}

internal fun canRetryOutgoing(lifecycle: TransferLifecycle, failure: TransferFailure): Boolean = when (lifecycle) {
    TransferLifecycle.WAITING_ACCEPT,
    TransferLifecycle.WAITING_ROUTE,
    TransferLifecycle.PAUSED -> true
    TransferLifecycle.FAILED -> failure in setOf(
        TransferFailure.NONE,
        TransferFailure.ROUTE_UNAVAILABLE,
        TransferFailure.POLICY_BLOCKED,
        TransferFailure.QUOTA_EXCEEDED,
        TransferFailure.IO_FAILURE,
        TransferFailure.SOURCE_UNAVAILABLE,
    )
    else -> false
}

/**
 * FAILED, COMPLETED, CANCELLED and EXPIRED are absent, so cancel returns false for them.
 */
internal fun canCancelOutgoing(lifecycle: TransferLifecycle): Boolean =
    lifecycle in setOf(
        TransferLifecycle.PREPARING,
        TransferLifecycle.WAITING_ACCEPT,
        TransferLifecycle.WAITING_ROUTE,
        TransferLifecycle.TRANSFERRING,
        TransferLifecycle.VERIFYING,
        TransferLifecycle.PAUSED,
    )

@StringRes
internal fun transferStatusResource(
    lifecycle: TransferLifecycle,
    failure: TransferFailure,
): Int = if (failure != TransferFailure.NONE) {
    when (failure) {
        TransferFailure.ROUTE_UNAVAILABLE -> R.string.transfer_failure_route
        TransferFailure.POLICY_BLOCKED -> R.string.transfer_failure_policy
        TransferFailure.QUOTA_EXCEEDED -> R.string.transfer_failure_quota
        TransferFailure.REJECTED -> R.string.transfer_failure_rejected
        TransferFailure.UNSAFE -> R.string.transfer_failure_unsafe
        TransferFailure.AUTHENTICATION_FAILED -> R.string.transfer_failure_authentication
        TransferFailure.IO_FAILURE -> R.string.transfer_failure_io
        TransferFailure.SOURCE_UNAVAILABLE -> R.string.transfer_failure_source
        // An EXPIRED failure reuses the same string as the EXPIRED lifecycle.
        TransferFailure.EXPIRED -> R.string.transfer_state_expired
        // NONE cannot reach here because the outer if excluded it; the branch only keeps the when
        // exhaustive.
        TransferFailure.NONE -> error("unreachable")
    }
} else {
    when (lifecycle) {
        TransferLifecycle.WAITING_ACCEPT -> R.string.transfer_state_waiting_accept
        TransferLifecycle.WAITING_ROUTE -> R.string.transfer_state_waiting_route
        TransferLifecycle.PAUSED -> R.string.transfer_state_paused
        TransferLifecycle.FAILED -> R.string.transfer_state_failed
        TransferLifecycle.PREPARING -> R.string.transfer_state_preparing
        TransferLifecycle.TRANSFERRING -> R.string.transfer_state_transferring
        TransferLifecycle.VERIFYING -> R.string.transfer_state_verifying
        TransferLifecycle.COMPLETED -> R.string.transfer_verified_complete
        TransferLifecycle.CANCELLED -> R.string.transfer_state_cancelled
        TransferLifecycle.EXPIRED -> R.string.transfer_state_expired
    }
}
