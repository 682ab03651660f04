/*
 * A Destination for a direct chat with one peer, identified only by its peerHex string.
 */
package app.renbero.chat;

import P5.x0_2;

public final class DmChat extends Destination {
    public final String peerHex;

    public DmChat(String peerHex) {
        // Rejects null at construction, so equals and hashCode can read peerHex without null
        // checks.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.peerHex = peerHex;
    }

    public final String getPeerHex() {
        return this.peerHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DmChat)) {
            return false;
        }
        // Two DmChat values are equal exactly when their peerHex strings are equal, which matches
        // hashCode.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.peerHex, ((DmChat) obj).peerHex);
    }

    @Override
    public final int hashCode() {
        return this.peerHex.hashCode();
    }

    @Override
    public final String toString() {
        return x0_2.m(new StringBuilder("DmChat(peerHex="), this.peerHex, ")");
    }
}
