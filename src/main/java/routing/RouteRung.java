/*
 * A value object that pairs a transport with a rung state, a title key and a reason key. Its
 * equality and hash cover all four fields.
 */
package routing;

import app.renbero.shared.routing.RouteRungState;
import app.renbero.shared.routing.TransportKind;

import java.util.Objects;

public final class RouteRung {
    public final TransportKind transport;
    public final RouteRungState state;
    public final String titleKey;
    /**
     * reasonKey may be null; equals and hashCode both handle that case.
     */
    public final String reasonKey;

    public RouteRung(TransportKind transport, RouteRungState state, String titleKey, String reasonKey) {
        this.transport = transport;
        this.state = state;
        this.titleKey = titleKey;
        this.reasonKey = reasonKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteRung)) {
            return false;
        }
        RouteRung that = (RouteRung) obj;
        return this.transport == that.transport &&
               this.state == that.state &&
               Objects.equals(this.titleKey, that.titleKey) &&
               Objects.equals(this.reasonKey, that.reasonKey);
    }

    @Override
    public int hashCode() {
        int result = transport.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + titleKey.hashCode();
        // A null reasonKey contributes 0 to the hash, the same as a key whose hash is 0.
        result = 31 * result + (reasonKey != null ? reasonKey.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RouteRung(transport=" + transport + ", state=" + state + ", titleKey=" + titleKey + ", reasonKey=" + reasonKey + ")";
    }
}
