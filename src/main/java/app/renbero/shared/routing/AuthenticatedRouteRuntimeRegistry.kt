/*
 * Tracks at most one attached route state per transport and guards each change by attach token:
 * attach needs a strictly larger token than the stored one, update needs the same token and a
 * transition time no earlier than the stored one, and detach needs the same token. snapshot passes
 * the stored routes, sorted by transport ordinal, to a runtime snapshot.
 */
package app.renbero.shared.routing

class AuthenticatedRouteRuntimeRegistry {
    private val attached = mutableMapOf<TransportKind, AuthenticatedRouteState>()

    fun attach(state: AuthenticatedRouteState): Boolean {
        val previous = attached[state.transport]
        // Equal tokens are rejected too: with token 5 stored, a second attach carrying 5 fails,
        // while one carrying 6 succeeds.
        if (previous != null && state.attachToken <= previous.attachToken) return false
        attached[state.transport] = state
        return true
    }

    fun update(state: AuthenticatedRouteState): Boolean {
        val previous = attached[state.transport] ?: return false
        // An equal transition time is accepted, so only strictly older events are dropped.
        if (
            previous.attachToken != state.attachToken ||
            state.transitionMonotonicMs < previous.transitionMonotonicMs
        ) {
            return false
        }
        attached[state.transport] = state
        return true
    }

    fun detach(transport: TransportKind, attachToken: Long): Boolean {
        val state = attached[transport] ?: return false
        if (state.attachToken != attachToken) return false
        attached.remove(transport)
        return true
    }

    fun snapshot(
        cellular: Boolean = false,
        metered: Boolean = false,
        constrained: Boolean = false,
        onlineBytesUsedThisMonth: Long = 0,
    ) = AuthenticatedRouteRuntimeSnapshot(
        routes = attached.values.sortedBy { it.transport.ordinal },
        cellular = cellular,
        metered = metered,
        constrained = constrained,
        onlineBytesUsedThisMonth = onlineBytesUsedThisMonth,
    )
}
