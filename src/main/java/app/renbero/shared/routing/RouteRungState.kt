package app.renbero.shared.routing

/**
 * State of one displayed rung of the route ladder (routing.RouteRung): the transport chosen, a
 * later transport the planner would fall back to, or one ruled out.
 */
enum class RouteRungState {
    SELECTED,
    FALLBACK,
    UNAVAILABLE,
}
