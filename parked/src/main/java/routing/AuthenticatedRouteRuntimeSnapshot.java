/*
 * Holds the attached route states, at most one per transport, and answers whether a given
 * transport can carry traffic by finding that transport's state and asking whether it is usable.
 * The constructor gathers each route's transport and rejects the list if any transport appears
 * twice. Equality looks only at the route list. hashCode and toString also fold in fixed values
 * (cellular, metered and constrained as false, monthly bytes as 0), so those values never tell two
 * snapshots apart.
 */
package routing;

import app.renbero.shared.routing.TransportKind;

import java.util.ArrayList;
import java.util.Iterator;

import collections.CollectionUtils;
import collections.ListUtils;

public final class AuthenticatedRouteRuntimeSnapshot {
    public final ArrayList routes;

    public AuthenticatedRouteRuntimeSnapshot(ArrayList routes) {
        this.routes = routes;

        ArrayList transports = new ArrayList(CollectionUtils.sizeOrDefault(routes, 10));
        Iterator it = routes.iterator();
        while (it.hasNext()) {
            // The cast means every element must be an AuthenticatedRouteState, or a
            // ClassCastException ends construction.
            transports.add(((AuthenticatedRouteState) it.next()).transport);
        }
        // Duplicates shrink the set below the list size: routes for BLE, BLE and LOCAL_LAN give a
        // set of 2 against a size of 3, so the constructor throws.
        if (ListUtils.toSet(transports).size() != routes.size()) {
            throw new IllegalArgumentException("only one attached state per transport is allowed");
        }
    }

    public final boolean isTransportReady(TransportKind transport) {
        // A transport with no attached state counts as not ready, the same as one whose state is
        // unusable.
        AuthenticatedRouteState state = stateFor(transport);
        return state != null && state.isUsable();
    }

    /**
     * Returns the first route whose transport matches by identity, or null when none match. After
     * the constructor's check there is at most one match.
     */
    public final AuthenticatedRouteState stateFor(TransportKind transport) {
        Object obj = null;
        Iterator it = this.routes.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                AuthenticatedRouteState route = (AuthenticatedRouteState) next;
                if (route.transport == transport) {
                    obj = next;
                    break;
                }
            } else {
                break;
            }
        }
        return (AuthenticatedRouteState) obj;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthenticatedRouteRuntimeSnapshot)) {
            return false;
        }
        AuthenticatedRouteRuntimeSnapshot that = (AuthenticatedRouteRuntimeSnapshot) obj;
        return this.routes.equals(that.routes);
    }

    @Override
    public int hashCode() {
        int result = this.routes.hashCode();
        // These terms add the same constant to every snapshot, so equal route lists still hash
        // equal.
        result = (result * 31) + Boolean.hashCode(false); // cellular
        result = (result * 31) + Boolean.hashCode(false); // metered
        result = (result * 31) + Boolean.hashCode(false); // constrained
        result = (result * 31) + Long.hashCode(0); // onlineBytesUsedThisMonth
        return result;
    }

    @Override
    public String toString() {
        return "AuthenticatedRouteRuntimeSnapshot(routes=" + this.routes + ", cellular=false, metered=false, constrained=false, onlineBytesUsedThisMonth=0)";
    }
}
