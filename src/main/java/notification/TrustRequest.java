/*
 * Route that names the trust request to open by the peer id in hex. Equality and hash depend only
 * on that string.
 */
package notification;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.internal.DigestMixer;

/** 信頼リクエストを開く対象（相手 ID の 16 進表記） */
public final class TrustRequest extends Route {
    public final String peerIdHex;

    public TrustRequest(String peerIdHex) {
        this.peerIdHex = peerIdHex;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrustRequest)) return false;
        if (!Intrinsics.areEqual(this.peerIdHex, ((TrustRequest) obj).peerIdHex)) return false;
        return true;
    }

    public final int hashCode() {
        // Calls peerIdHex.hashCode() directly, so it needs a non-null id, although equals also
        // compares null ids.
        return this.peerIdHex.hashCode();
    }

    public final String toString() {
        return DigestMixer.appendValue(new StringBuilder("TrustRequest(peerIdHex="), this.peerIdHex, ")");
    }
}
