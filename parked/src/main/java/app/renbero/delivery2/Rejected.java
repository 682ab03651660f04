/*
 * Immutable outcome for a private delivery that was refused, holding the rejection reason and the
 * route that was being considered, which may be null.
 */
package app.renbero.delivery2;

import app.renbero.mesh.PrivateDeliveryRejection;
import routing.RouteDecision;
import runtime.Checks;

public final class Rejected {
    public final PrivateDeliveryRejection reason;
    public final RouteDecision route;

    public Rejected(PrivateDeliveryRejection reason, RouteDecision route) {
        this.reason = reason;
        this.route = route;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Rejected)) return false;
        Rejected otherRejected = (Rejected) other;
        if (this.reason != otherRejected.reason) return false;
        if (!Checks.areEqual(this.route, otherRejected.route)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.reason.hashCode();
        // route is hashed as 0 when null, while reason is hashed directly and so must be non-null.
        return (result * 31) + (this.route != null ? this.route.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Rejected(reason=" + this.reason + ", route=" + this.route + ")";
    }
}
