/*
 * Records an acknowledgement of one message from one peer, with a flag telling whether it was
 * read, as a ChatEvent with value equality.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class MessageAck extends ChatEvent {
    public final String peerHex;
    public final String messageIdHex;
    public final boolean read;

    /**
     * Both identifiers must be non-null or the Kotlin check throws before any field is set.
     */
    public MessageAck(String peerHex, String messageIdHex, boolean read) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        Intrinsics.checkNotNullParameter(messageIdHex, "messageIdHex");
        this.peerHex = peerHex;
        this.messageIdHex = messageIdHex;
        this.read = read;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof MessageAck)) return false;
        MessageAck o = (MessageAck) other;
        if (!Intrinsics.areEqual(this.peerHex, o.peerHex)) return false;
        if (!Intrinsics.areEqual(this.messageIdHex, o.messageIdHex)) return false;
        // The read flag takes part in equality, so a delivery ack and a read ack for the same
        // message are different events.
        return this.read == o.read;
    }

    @Override
    public int hashCode() {
        int result = peerHex.hashCode();
        result = result * 31 + messageIdHex.hashCode();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the two ack kinds also hash
        // differently.
        result = result * 31 + Boolean.hashCode(read);
        return result;
    }

    @Override
    public String toString() {
        // The printed name is "Ack", not the class name.
        return "Ack(peerHex=" + peerHex + ", messageIdHex=" + messageIdHex + ", read=" + read + ')';
    }
}
