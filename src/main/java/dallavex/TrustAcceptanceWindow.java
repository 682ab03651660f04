/*
 * Holds a creation time and an expiry time as two longs, compared and hashed by value.
 */
package dallavex;

public final class TrustAcceptanceWindow {
    public final long createdAtMs;
    public final long expiresAtMs;

    /**
     * Both values are stored as given. This constructor makes no range or ordering check, unlike
     * the lifetime checks in PairingCode and DeviceCertBody.
     */
    public TrustAcceptanceWindow(long createdAtMs, long expiresAtMs) {
        this.createdAtMs = createdAtMs;
        this.expiresAtMs = expiresAtMs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrustAcceptanceWindow)) {
            return false;
        }
        TrustAcceptanceWindow trustAcceptanceWindow = (TrustAcceptanceWindow) other;
        if (this.createdAtMs != trustAcceptanceWindow.createdAtMs) {
            return false;
        }
        return this.expiresAtMs == trustAcceptanceWindow.expiresAtMs;
    }

    /**
     * For createdAtMs 1 and expiresAtMs 2, Long.hashCode gives 1 and 2, so the result is 1*31+2 =
     * 33.
     */
    public int hashCode() {
        return (Long.hashCode(this.createdAtMs) * 31) + Long.hashCode(this.expiresAtMs);
    }

    public String toString() {
        return "TrustAcceptanceWindow(createdAtMs=" + this.createdAtMs + ", expiresAtMs=" + this.expiresAtMs + ")";
    }
}
