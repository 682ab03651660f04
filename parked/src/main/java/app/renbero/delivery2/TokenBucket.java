/*
 * Mutable token count and last-update time for one RateLimiter key, with value equality over both.
 */
package app.renbero.delivery2;

public final class TokenBucket {
    /**
     * Fractional, so partial refills build up between calls.
     */
    public double tokens;
    public long lastMs;

    public TokenBucket() {}

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TokenBucket)) return false;
        TokenBucket that = (TokenBucket) other;
        // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, which matches
        // Double.hashCode.
        if (Double.compare(this.tokens, that.tokens) != 0) return false;
        if (this.lastMs != that.lastMs) return false;
        return true;
    }

    public int hashCode() {
        int result = Double.hashCode(this.tokens);
        result = result * 31 + Long.hashCode(this.lastMs);
        return result;
    }

    public String toString() {
        return "Bucket(tokens=" + this.tokens
                + ", lastMs=" + this.lastMs
                + ")";
    }
}
