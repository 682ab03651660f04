/*
 * Calls sink with data from one PeerInfo, picked by kind: 0 passes the PeerInfo itself, and any
 * other kind passes HexKt.toHex of its peer id.
 */
package app.renbero.chat;

import app.renbero.protocol.HexKt;

import app.renbero.mesh.PeerInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class HexSender implements Function0 {
    public final int kind;
    public final Function1 sink;
    public final PeerInfo entry;

    public HexSender(Function1 sink, PeerInfo entry, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.sink.invoke(this.entry);
                return Unit.INSTANCE;
            // Kind 1 and the default branch do the same thing; the sink gets a String here but a
            // PeerInfo for kind 0.
            case 1: {
                String hex = HexKt.toHex(this.entry.getPeerId());
                this.sink.invoke(hex);
                return Unit.INSTANCE;
            }
            default: {
                String hex = HexKt.toHex(this.entry.getPeerId());
                this.sink.invoke(hex);
                return Unit.INSTANCE;
            }
        }
    }
}
