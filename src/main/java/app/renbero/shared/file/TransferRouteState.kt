/*
 * Snapshot of the lifecycle, chosen transport and route decision; the last two start null.
 */
package app.renbero.shared.file

import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.TransportKind

data class TransferRouteState(
    val lifecycle: TransferLifecycle,
    val transport: TransportKind?,
    val routeDecision: RouteDecision?,
)
