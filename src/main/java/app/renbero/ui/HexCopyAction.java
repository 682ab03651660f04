/*
 * Click handler that converts the peer's id to hex text with HexKt.toHex and passes the string to
 * the callback; both mode values take the same path and return Unit.
 */
package app.renbero.ui;

import app.renbero.protocol.HexKt;

import app.renbero.mesh.PeerInfo;

public final class HexCopyAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final kotlin.jvm.functions.Function1 callback;
    public final PeerInfo peer;

    /**
     * The contact argument is stored as peer, and its id is read on each invoke rather than at
     * construction.
     */
    public HexCopyAction(kotlin.jvm.functions.Function1 callback, PeerInfo contact, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.peer = contact;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                String hex = HexKt.toHex(peer.getPeerId());
                callback.invoke(hex);
                return kotlin.Unit.INSTANCE;
            default:
                String peerHex = HexKt.toHex(peer.getPeerId());
                callback.invoke(peerHex);
                return kotlin.Unit.INSTANCE;
        }
    }
}
