/*
 * Puts two behaviours of a BrowserLinkManager behind the single H6.c_2 method, chosen by kind: 0
 * tests whether a peer's public key is acceptable, and any other value returns random bytes from
 * the manager's random.
 */
package app.signaling;

import app.renbero.protocol.HexKt;

public final class PeerCheckFunction implements H6.c_2 {
    public final int kind;
    public final BrowserLinkManager channel;

    public PeerCheckFunction(BrowserLinkManager channel, int n) {
        this.kind = n;
        this.channel = channel;
    }

    @Override
    public final Object c(Object obj) {
        switch (kind) {
            case 0:
                // a peer is accepted only while open, not blocked and not ourselves
                byte[] peerPublicKey = (byte[]) obj;
                BrowserLinkManager browserLinkChannel = channel;
                // The block policy is asked about the key's fingerprint, while the self check
                // compares the hex of the raw key with localPeerHex.
                return !browserLinkChannel.closed && browserLinkChannel.initialized && !browserLinkChannel.blockPolicy.invoke(BrowserLinkManager.peerIdFingerprint(peerPublicKey)) && !kotlin.jvm.internal.Intrinsics.areEqual(browserLinkChannel.localPeerHex, HexKt.toHex(peerPublicKey));
            default:
                BrowserLinkManager browserLinkChannel2 = channel;
                // The argument must be an Integer count; for example, 32 yields a 32-byte array.
                byte[] noise = new byte[((Integer) obj).intValue()];
                browserLinkChannel2.random.nextBytes(noise);
                return noise;
        }
    }
}
