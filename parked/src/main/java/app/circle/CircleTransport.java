/*
 * Pairs a transport kind with an opaque payload and checks neither. The payload is copied in the
 * constructor and again in getPayload, and equality is by value.
 */
package app.circle;

import app.renbero.shared.circle.CircleTransportKind;

import intrinsics.Intrinsics;

import java.util.Arrays;

public final class CircleTransport {
    public final CircleTransportKind kind;
    public final byte[] payload;

    public CircleTransport(CircleTransportKind circleTransportKind, byte[] payload) {
        this.kind = circleTransportKind;
        byte[] copy = Arrays.copyOf(payload, payload.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        this.payload = copy;
    }

    public final byte[] getPayload() {
        byte[] payload = this.payload;
        byte[] copy = Arrays.copyOf(payload, payload.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    public final boolean equals(Object obj) {
        // Kinds are compared by reference and payloads by content. hashCode adds the payload hash
        // to 31 times the kind's hash, which keeps it consistent with equals.
        return (obj instanceof CircleTransport) && this.kind == ((CircleTransport) obj).kind && Arrays.equals(this.payload, ((CircleTransport) obj).payload);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.payload) + (this.kind.hashCode() * 31);
    }
}
