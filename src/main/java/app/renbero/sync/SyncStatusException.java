/*
 * Checked exception pairing a message with an optional status code.
 */
package app.renbero.sync;

public final class SyncStatusException extends Exception {
    /**
     * Boxed, so it can be null when no status code applies.
     */
    public final Integer statusCode;

    public SyncStatusException(String message, Integer statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
