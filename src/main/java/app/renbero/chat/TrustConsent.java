/*
 * Represents a navigation destination keyed by a peer hex string, with value equality: two
 * TrustConsent instances are equal and hash alike exactly when their peerHex strings are equal.
 */
package app.renbero.chat;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

public final class TrustConsent extends Destination {
    public final String peerHex;

    public TrustConsent(String peerHex) {
        // Rejects a null peerHex up front, so hashCode and equals can use it without a null check.
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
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
        if (!(obj instanceof TrustConsent)) {
            return false;
        }
        return Intrinsics.areEqual(this.peerHex, ((TrustConsent) obj).peerHex);
    }

    @Override
    public final int hashCode() {
        return this.peerHex.hashCode();
    }

    @Override
    public final String toString() {
        // Renders as TrustConsent(peerHex=...) with the raw hex string.
        return DigestMixer.build(new StringBuilder("TrustConsent(peerHex="), this.peerHex, ")");
    }
}
