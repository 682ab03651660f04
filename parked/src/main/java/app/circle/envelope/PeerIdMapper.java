/*
 * Function adapter that hashes a byte-array argument with CircleStateStore.sha256; every branch of
 * invoke, including the default, makes that same call whatever kind holds.
 */
package app.circle.envelope;

import kotlin.jvm.functions.Function1;

public final class PeerIdMapper implements Function1 {
    public final int kind;
    public final CircleStateStore store;

    public PeerIdMapper(CircleStateStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        // The argument must be a byte array; anything else fails this cast with a
        // ClassCastException.
        byte[] bytes = (byte[]) obj;
        switch (kind) {
            case 0:
                return CircleStateStore.sha256(bytes);
            case 1:
                return CircleStateStore.sha256(bytes);
            case 2:
                return CircleStateStore.sha256(bytes);
            default:
                return CircleStateStore.sha256(bytes);
        }
    }
}
