/*
 * Pairs a RenbeRoPacket with its text as a PacketEvent; both values take part in equality, hash
 * and printed form.
 */
package app.renbero.delivery2;

import app.renbero.internal.PacketEvent;

import app.renbero.protocol.RenbeRoPacket;

import kotlin.jvm.internal.Intrinsics;

/** A message packet together with its text. */
public final class MessagePacket extends PacketEvent {
    public final RenbeRoPacket packet;
    public final String text;

    public MessagePacket(final RenbeRoPacket packet, final String text) {
        this.packet = packet;
        this.text = text;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MessagePacket)) return false;
        MessagePacket other = (MessagePacket) obj;
        // The packet is compared first and the text only when the packets match, both with
        // Intrinsics.areEqual, which treats two nulls as equal.
        if (!Intrinsics.areEqual(this.packet, other.packet)) return false;
        return Intrinsics.areEqual(this.text, other.text);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier mix: a packet hash of 2 and text "a" (hash 97) give 2 * 31 + 97 =
        // 159.
        return packet.hashCode() * 31 + text.hashCode();
    }

    @Override
    public String toString() {
        return "Message(packet=" + packet + ", text=" + text + ')';
    }
}
