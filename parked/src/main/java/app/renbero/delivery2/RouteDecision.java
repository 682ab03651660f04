/*
 * Immutable routing outcome that says whether a packet is delivered locally, whether it is
 * relayed, and which packet to relay, compared by all three fields.
 */
package app.renbero.delivery2;

import app.renbero.protocol.RenbeRoPacket;

import java.util.Objects;

public final class RouteDecision {
    public final boolean deliverLocal;
    public final boolean shouldRelay;
    public final RenbeRoPacket relayPacket;

    /**
     * No check ties relayPacket to shouldRelay, so readers must handle a null relayPacket in
     * either case.
     */
    public RouteDecision(boolean deliverLocal, boolean shouldRelay, RenbeRoPacket relayPacket) {
        this.deliverLocal = deliverLocal;
        this.shouldRelay = shouldRelay;
        this.relayPacket = relayPacket;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RouteDecision)) return false;
        RouteDecision that = (RouteDecision) other;
        if (this.deliverLocal != that.deliverLocal) return false;
        if (this.shouldRelay != that.shouldRelay) return false;
        return Objects.equals(this.relayPacket, that.relayPacket);
    }

    @Override
    public final int hashCode() {
        // Each boolean hashes to 1231 for true and 1237 for false, and a null relayPacket adds 0,
        // giving (deliverLocal*31 + shouldRelay)*31 + packetHash.
        int result = (Boolean.hashCode(this.deliverLocal) * 31 + Boolean.hashCode(this.shouldRelay)) * 31;
        return result + (this.relayPacket == null ? 0 : this.relayPacket.hashCode());
    }

    @Override
    public final String toString() {
        return "RelayDecision(deliverLocal=" + this.deliverLocal
                + ", shouldRelay=" + this.shouldRelay
                + ", relayPacket=" + this.relayPacket + ")";
    }
}
