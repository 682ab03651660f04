/*
 * Wraps bytes accepted as either a trust control message or a trust cancellation. The constructor
 * throws IllegalArgumentException only when both parsers return null.
 */
package app.renbero.lan;

import dallavex.TrustCancellations;
import dallavex.TrustControlCodec;

public final class TrustControlPayload {
    public final byte[] payload;

    public TrustControlPayload(byte[] payload) {
        this.payload = payload;
        if (TrustControlCodec.parse(payload) == null && TrustCancellations.parse(payload) == null) {
            throw new IllegalArgumentException("invalid trust control payload");
        }
    }
}
