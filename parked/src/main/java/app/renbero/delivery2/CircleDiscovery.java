/*
 * Immutable packet event that wraps a single RenbeRoPacket; equality and hash come from that
 * packet alone.
 */
package app.renbero.delivery2;

import app.renbero.internal.PacketEvent;
import app.renbero.protocol.RenbeRoPacket;

import kotlin.jvm.internal.Intrinsics;

public final class CircleDiscovery extends PacketEvent {
    public final RenbeRoPacket packet;

    public CircleDiscovery(RenbeRoPacket renbeRoPacket) {
        this.packet = renbeRoPacket;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CircleDiscovery)) {
            return false;
        }
        CircleDiscovery circleDiscovery = (CircleDiscovery) other;
        return Intrinsics.areEqual(this.packet, circleDiscovery.packet);
    }

    /**
     * Throws if packet is null, whereas equals treats two null packets as equal.
     */
    public final int hashCode() {
        return this.packet.hashCode();
    }

    public final String toString() {
        return "CircleDiscovery(packet=" + this.packet + ")";
    }
}
