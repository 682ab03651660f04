/*
 * Defines a `Destination` that carries a peer's identifier as hex text. Equality, `hashCode` and
 * `toString` all depend only on `peerHex`, so two instances with the same string are
 * interchangeable as keys.
 */
package app.renbero.chat;

import kotlin.jvm.internal.Intrinsics;

public final class VerifyPeer extends Destination {
    public final String peerHex;

    public VerifyPeer(String peerHex) {
        // Null input fails right away through the Kotlin intrinsic check instead of surfacing
        // later in `hashCode`.
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.peerHex = peerHex;
    }

    public final String getPeerHex() {
        return this.peerHex;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VerifyPeer)) {
            return false;
        }
        VerifyPeer verifyPeer = (VerifyPeer) other;
        // Compares the strings by content, so separate instances built from equal hex text are
        // equal.
        return Intrinsics.areEqual(this.peerHex, verifyPeer.peerHex);
    }

    @Override
    public final int hashCode() {
        return this.peerHex.hashCode();
    }

    @Override
    public final String toString() {
        // For `peerHex` "ab12" the result is "VerifyPeer(peerHex=ab12)".
        String peerHex = this.peerHex;
        StringBuilder stringBuilder = new StringBuilder("VerifyPeer(peerHex=");
        stringBuilder.append(peerHex);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
