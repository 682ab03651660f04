/*
 * Records the outcome of a routing choice: a disposition, an optional chosen transport, a reason,
 * and the candidates that were considered. The constructor requires a transport to be present
 * exactly when the disposition is ACTIVE. The other members give value equality over all four
 * fields.
 */
package routing;

import app.renbero.shared.routing.RouteDisposition;
import app.renbero.shared.routing.RouteReason;
import app.renbero.shared.routing.TransportKind;

import java.util.ArrayList;

public final class RouteDecision {
    public final RouteDisposition disposition;
    public final TransportKind transport;
    public final RouteReason reason;
    public final ArrayList considered;

    public RouteDecision(RouteDisposition disposition, TransportKind transport, RouteReason reason, ArrayList considered) {
        this.disposition = disposition;
        this.transport = transport;
        this.reason = reason;
        this.considered = considered;
        // Both mismatches throw: ACTIVE with a null transport gives true != false, and any other
        // disposition with BLE gives false != true.
        if ((disposition == RouteDisposition.ACTIVE) != (transport != null)) {
            throw new IllegalArgumentException("Only active decisions may contain a selected transport");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteDecision)) {
            return false;
        }
        RouteDecision that = (RouteDecision) obj;
        return this.disposition == that.disposition &&
               this.transport == that.transport &&
               this.reason == that.reason &&
               this.considered.equals(that.considered);
    }

    @Override
    public int hashCode() {
        int result = disposition.hashCode();
        // Non-active decisions carry a null transport, which hashes to 0.
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        result = 31 * result + reason.hashCode();
        result = 31 * result + considered.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RouteDecision(disposition=" + disposition + ", transport=" + transport + ", reason=" + reason + ", considered=" + considered + ")";
    }
}
