package app.signaling;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class PreparedNativeSession {
    public final long generation;

    public final byte[] payloadBytes;

    public PreparedNativeSession(long generation, byte[] payload) {
        this.generation = generation;
        // Copied so later changes to the caller's array don't reach this object. A null payload
        // throws.
        byte[] payloadCopy = Arrays.copyOf(payload, payload.length);
        Intrinsics.checkNotNullExpressionValue(payloadCopy, "copyOf(...)");
        this.payloadBytes = payloadCopy;
    }

    /** The generation, as the reconnect adapter reads it. */
    public final long getId() {
        return generation;
    }

    /** The prepared signal, as the reconnect adapter reads it. */
    public final byte[] getBytes() {
        return payloadBytes;
    }

    @Override
    public String toString() {
        // Keeps generation and payload out of logs.
        return "PreparedBrowserNativeSession(<redacted>)";
    }
}
