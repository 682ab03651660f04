/*
 * Checked exception carrying a caller-supplied message and nothing else.
 */
package app.renbero.sync;

public final class ClientException extends Exception {
    public ClientException(final String message) {
        super(message);
    }
}
