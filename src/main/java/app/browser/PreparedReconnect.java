/*
 * Pairs a sequence number with its own copy of the payload, taken at construction, and keeps both
 * out of toString.
 */
package app.browser;

import java.util.Arrays;

public final class PreparedReconnect {
    public final long sequence;
    public final byte[] payload;

    public PreparedReconnect(long sequence, byte[] payload) {
        this.sequence = sequence;
        this.payload = Arrays.copyOf(payload, payload.length);
    }

    public String toString() {
        return "PreparedReconnect(<redacted>)";
    }
}
