/*
 * Holds Circle transport bytes as the array passed in. The check runs once, at construction, and a
 * rejected payload surfaces as IllegalArgumentException.
 */
package app.renbero.lan;

import app.renbero.shared.circle.CircleTransportCodec;

/**
 * Construction fails unless CircleTransportCodec.decode accepts the payload.
 */
public final class CircleTransportPayload {
    public final byte[] payload;

    public CircleTransportPayload(byte[] payload) {
        this.payload = payload;
        if (CircleTransportCodec.INSTANCE.decode(payload) == null) {
            throw new IllegalArgumentException("invalid Circle transport payload");
        }
    }
}
