package app.renbero.lan;

import app.circle.CircleCodec;

/**
 * Construction fails unless CircleCodec.decodeTransport accepts the payload.
 */
public final class CircleTransportPayload {
    public final byte[] payload;

    public CircleTransportPayload(byte[] payload) {
        this.payload = payload;
        if (CircleCodec.decodeTransport(payload) == null) {
            throw new IllegalArgumentException("invalid Circle transport payload");
        }
    }
}
