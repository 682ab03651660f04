package app.browser;

/** A reconnect signal already taken: the SHA-256 of its ciphertext (hex) and when its window ends. */
public final class GrantEntry {
    public final long expiresAt;
    public final String token;

    /**
     * TryReconnectAction drops an entry once its expiresAt is at or before a new receive time.
     */
    public GrantEntry(long expiresAt, String token) {
        this.expiresAt = expiresAt;
        this.token = token;
    }
}
