/*
 * Checked exception that carries only a message describing a sync failure.
 */
package app.renbero.sync;

public final class SyncFailureException extends Exception {
    public SyncFailureException(String message) {
        super(message);
    }
}
