/*
 * Holds a peer's reconnect id with its own copies of the peer identity and reconnect tag, so later
 * changes to the caller's arrays don't reach it.
 */
package app.browser;

import java.util.Arrays;

public final class BrowserReconnectSignal {
    public final long peerReconnectId;
    public final byte[] peerIdentity;
    public final byte[] peerReconnectTag;

    public BrowserReconnectSignal(long peerReconnectId, byte[] peerIdentity, byte[] peerReconnectTag) {
        this.peerReconnectId = peerReconnectId;
        byte[] peerId = Arrays.copyOf(peerIdentity, peerIdentity.length);
        this.peerIdentity = peerId;
        byte[] tag = Arrays.copyOf(peerReconnectTag, peerReconnectTag.length);
        this.peerReconnectTag = tag;
    }

    @Override
    public final String toString() {
        // The string form omits the identity and tag bytes.
        return "BrowserReconnectSignal(<redacted>)";
    }
}
