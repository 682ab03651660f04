/*
 * PacketResult variant that carries one finished packet and is compared and hashed solely by that
 * packet.
 */
package app.renbero.delivery2;

import app.renbero.internal.PacketResult;

import app.renbero.protocol.RenbeRoPacket;

import java.util.Objects;

public final class CompleteResult extends PacketResult {
    public final RenbeRoPacket packet;

    public CompleteResult(RenbeRoPacket packet) {
        this.packet = packet;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CompleteResult)) return false;
        CompleteResult that = (CompleteResult) other;
        return Objects.equals(this.packet, that.packet);
    }

    @Override
    public final int hashCode() {
        // Dereferences packet with no null check, so an instance built with null cannot be hashed,
        // while equals still treats two null packets as equal.
        return this.packet.hashCode();
    }

    @Override
    public final String toString() {
        return "Complete(packet=" + this.packet + ")";
    }
}
