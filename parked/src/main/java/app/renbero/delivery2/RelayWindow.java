/*
 * Validated millisecond range with 0 <= minMs <= maxMs, compared by both bounds.
 */
package app.renbero.delivery2;

public final class RelayWindow {
    public final int minMs;
    public final int maxMs;

    public RelayWindow(int minMs, int maxMs) {
        this.minMs = minMs;
        this.maxMs = maxMs;
        // A bad range throws IllegalArgumentException from the constructor, so no instance escapes
        // with it even though the fields are assigned first; minMs equal to maxMs is allowed,
        // giving a zero-width window such as (250, 250).
        if (minMs < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (maxMs < minMs) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RelayWindow)) return false;
        RelayWindow that = (RelayWindow) other;
        if (this.minMs != that.minMs) return false;
        return this.maxMs == that.maxMs;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.minMs) * 31 + Integer.hashCode(this.maxMs);
    }

    @Override
    public final String toString() {
        return "RelayJitterWindow(minMs=" + this.minMs + ", maxMs=" + this.maxMs + ")";
    }
}
