/*
 * Route that names the private chat to open by the peer id in hex. Equality, hash and text form
 * all depend on that one string.
 */
package notification;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.internal.DigestMixer;

/** プライベートチャットを開く対象（相手 ID の 16 進表記） */
public final class PrivateChat extends Route {
    public final String peerIdHex;

    public PrivateChat(String peerIdHex) {
        this.peerIdHex = peerIdHex;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivateChat)) {
            return false;
        }
        PrivateChat privateChat = (PrivateChat) obj;
        if (!Intrinsics.areEqual(this.peerIdHex, privateChat.peerIdHex)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Calls peerIdHex.hashCode() directly, so it needs a non-null id, although equals also
        // compares null ids.
        return this.peerIdHex.hashCode();
    }

    public final String toString() {
        return DigestMixer.appendValue(new StringBuilder("PrivateChat(peerIdHex="), this.peerIdHex, ")");
    }
}
