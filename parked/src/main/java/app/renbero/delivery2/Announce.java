/*
 * Immutable packet event that pairs a received RenbeRoPacket with a sender nickname and compares
 * equal on both fields.
 */
package app.renbero.delivery2;

import app.renbero.internal.PacketEvent;
import app.renbero.protocol.RenbeRoPacket;

import kotlin.jvm.internal.Intrinsics;

public final class Announce extends PacketEvent {
    public final RenbeRoPacket packet;
    public final String nickname;

    public Announce(RenbeRoPacket renbeRoPacket, String nickname) {
        this.packet = renbeRoPacket;
        this.nickname = nickname;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Announce)) {
            return false;
        }
        Announce announce = (Announce) other;
        return Intrinsics.areEqual(this.packet, announce.packet) && Intrinsics.areEqual(this.nickname, announce.nickname);
    }

    /**
     * Needs both fields to be non-null, unlike equals, which compares through Intrinsics.areEqual
     * and accepts nulls. The result is the nickname hash plus 31 times the packet hash.
     */
    public final int hashCode() {
        return this.nickname.hashCode() + (this.packet.hashCode() * 31);
    }

    public final String toString() {
        return "Announce(packet=" + this.packet + ", nickname=" + this.nickname + ")";
    }
}
