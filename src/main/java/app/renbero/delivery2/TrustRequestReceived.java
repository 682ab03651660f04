/*
 * Signals, as a ChatEvent, that a trust request came from one peer; the peer id alone drives
 * equality, hash and printed form.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class TrustRequestReceived extends ChatEvent {
    public final String peerHex;

    public TrustRequestReceived(String peerHex) {
        // Throws on null, so hashCode can call peerHex.hashCode() without a check.
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.peerHex = peerHex;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof TrustRequestReceived)) return false;
        TrustRequestReceived o = (TrustRequestReceived) other;
        return Intrinsics.areEqual(this.peerHex, o.peerHex);
    }

    @Override
    public int hashCode() {
        // Two requests from the same peer are equal and hash alike, so a set keeps only one of
        // them.
        return peerHex.hashCode();
    }

    @Override
    public String toString() {
        return "TrustRequestReceived(peerHex=" + peerHex + ')';
    }
}
