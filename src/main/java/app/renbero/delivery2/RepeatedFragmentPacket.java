/*
 * Wraps one RenbeRoPacket as a PacketEvent, taking equality, hash and printed form from the packet
 * alone.
 */
package app.renbero.delivery2;

import app.renbero.internal.PacketEvent;

import app.renbero.protocol.RenbeRoPacket;

import kotlin.jvm.internal.Intrinsics;

/** A repeated fragment. */
public final class RepeatedFragmentPacket extends PacketEvent {
    public final RenbeRoPacket packet;

    public RepeatedFragmentPacket(final RenbeRoPacket packet) {
        this.packet = packet;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // Being a final class, a RepeatedFragmentPacket never equals a FragmentPacket, even one
        // wrapping the same packet.
        if (!(obj instanceof RepeatedFragmentPacket)) return false;
        RepeatedFragmentPacket other = (RepeatedFragmentPacket) obj;
        return Intrinsics.areEqual(this.packet, other.packet);
    }

    @Override
    public int hashCode() {
        return packet.hashCode();
    }

    @Override
    public String toString() {
        return "RepeatedFragment(packet=" + packet + ')';
    }
}
