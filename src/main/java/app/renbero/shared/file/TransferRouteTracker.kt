/*
 * Keeps a transfer's route state and moves it as route decisions arrive. An active decision sets
 * TRANSFERRING with its transport, while a waiting or unavailable decision sets WAITING_ROUTE with
 * no transport. Once a terminal lifecycle is reached, update returns the state unchanged.
 */
package app.renbero.shared.file

import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.RouteDisposition

class TransferRouteTracker(
    initialLifecycle: TransferLifecycle = TransferLifecycle.WAITING_ROUTE,
) {
    var state = TransferRouteState(initialLifecycle, null, null)
        private set

    fun update(decision: RouteDecision): TransferRouteState {
        if (state.lifecycle in TERMINAL) return state
        state = when (decision.disposition) {
            // An ACTIVE decision with no transport throws before the assignment, so the previous
            // state is kept.
            RouteDisposition.ACTIVE -> TransferRouteState(
                lifecycle = TransferLifecycle.TRANSFERRING,
                transport = requireNotNull(decision.transport),
                routeDecision = decision,
            )
            RouteDisposition.WAITING_FOR_ALLOWED_NETWORK,
            RouteDisposition.UNAVAILABLE -> TransferRouteState(
                lifecycle = TransferLifecycle.WAITING_ROUTE,
                transport = null,
                routeDecision = decision,
            )
        }
        return state
    }

    fun complete() {
        // Unlike update, complete, cancel and fail do not consult TERMINAL and set their lifecycle
        // whatever the current one is. Completion keeps the current transport, while cancel and
        // fail clear it.
        state = state.copy(
            lifecycle = TransferLifecycle.COMPLETED,
            transport = state.transport,
        )
    }

    fun cancel() {
        state = state.copy(lifecycle = TransferLifecycle.CANCELLED, transport = null)
    }

    fun fail() {
        state = state.copy(lifecycle = TransferLifecycle.FAILED, transport = null)
    }

    private companion object {
        val TERMINAL = setOf(
            TransferLifecycle.COMPLETED,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.FAILED,
            TransferLifecycle.EXPIRED,
        )
    }
}
