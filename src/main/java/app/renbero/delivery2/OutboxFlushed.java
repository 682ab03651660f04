/*
 * Signals, as a ChatEvent, that the outbox for one peer was flushed; peerHex is its only field.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class OutboxFlushed extends ChatEvent {
    public final String peerHex;

    public OutboxFlushed(String peerHex) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.peerHex = peerHex;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof OutboxFlushed)) return false;
        OutboxFlushed o = (OutboxFlushed) other;
        // Equality depends on peerHex alone.
        return Intrinsics.areEqual(this.peerHex, o.peerHex);
    }

    @Override
    public int hashCode() {
        // A fixed 1 is mixed in, so the hash is peerHex.hashCode() * 31 + 1; for peerHex "a" that
        // is 97 * 31 + 1 = 3008.
        return peerHex.hashCode() * 31 + Integer.hashCode(1);
    }

    @Override
    public String toString() {
        // The count shown is the literal 1, not a stored value.
        return "OutboxFlushed(peerHex=" + peerHex + ", count=1)";
    }
}
