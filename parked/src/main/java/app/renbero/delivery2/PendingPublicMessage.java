/*
 * Immutable record of one public packet received but not yet handled, with the address it came in
 * on and the time it arrived in milliseconds. The packet and address are checked non-null at
 * construction, and equality and hashing cover all three fields.
 */
package app.renbero.delivery2;

import app.renbero.protocol.RenbeRoPacket;
import runtime.Checks;

public final class PendingPublicMessage {
    public final RenbeRoPacket packet;
    public final String ingressAddress;
    public final long receivedAtMs;

    public PendingPublicMessage(RenbeRoPacket packet, String ingressAddress, long receivedAtMs) {
        Checks.checkNotNullParameter(packet, "packet");
        Checks.checkNotNullParameter(ingressAddress, "ingressAddress");
        this.packet = packet;
        this.ingressAddress = ingressAddress;
        this.receivedAtMs = receivedAtMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingPublicMessage)) return false;
        PendingPublicMessage otherPending = (PendingPublicMessage) other;
        // The packet's own equals decides whether two pending entries hold the same packet.
        if (!Checks.areEqual(this.packet, otherPending.packet)) return false;
        if (!Checks.areEqual(this.ingressAddress, otherPending.ingressAddress)) return false;
        return this.receivedAtMs == otherPending.receivedAtMs;
    }

    @Override
    public int hashCode() {
        // Hashing calls packet.hashCode and ingressAddress.hashCode directly, relying on the
        // constructor's non-null checks.
        int result = this.packet.hashCode();
        result = (result * 31) + this.ingressAddress.hashCode();
        return (result * 31) + Long.hashCode(this.receivedAtMs);
    }

    @Override
    public String toString() {
        return "PendingPublicMessage(packet=" + this.packet + ", ingressAddress=" + this.ingressAddress + ", receivedAtMs=" + this.receivedAtMs + ")";
    }
}
