package app.browser;

import java.util.Arrays;

/**
 * A reconnect grant: a 16-byte id, the Ed25519 identity of the side that issued it (owner), the
 * identity of the side it was given to (peer) and a 32-byte secret. Encoded as 117 bytes behind
 * [BrowserNativeSignals.RECONNECT_GRANT_PREFIX]; it opens one rendezvous channel, written by the
 * peer and read by the owner.
 */
public final class BrowserReconnectGrant {
    public final byte[] id;
    public final byte[] owner;
    public final byte[] peer;
    public final byte[] secret;

    /** Throws IllegalArgumentException unless the lengths fit and no part is all zero. */
    public BrowserReconnectGrant(byte[] id, byte[] owner, byte[] peer, byte[] secret) {
        // Owner and peer must also differ. A null id throws NullPointerException, while a null key
        // fails the key check.
        if (id.length != 16 || !Hex.isValidKey(owner) || !Hex.isValidKey(peer) || !Hex.isValidKey(secret)
                || Arrays.equals(owner, peer) || Arrays.equals(id, new byte[16])) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The copies keep later changes or wipes of the caller's arrays out of the grant.
        this.id = id.clone();
        this.owner = owner.clone();
        this.peer = peer.clone();
        this.secret = secret.clone();
    }

    /** True when the grant was issued by [owner] to [peer]. */
    public boolean matches(byte[] owner, byte[] peer) {
        return Arrays.equals(this.owner, owner) && Arrays.equals(this.peer, peer);
    }

    @Override
    public String toString() {
        // Keeps the secret and identities out of logs.
        return "BrowserReconnectGrant(<redacted>)";
    }
}
