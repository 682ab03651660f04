/*
 * Checked exception that carries only a message string, handed to Exception.
 */
package app.errors;

public final class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
