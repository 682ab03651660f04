/*
 * A checked exception that carries only a message, with no cause or extra fields.
 */
package app.credential;

public final class CredentialException extends Exception {
    public CredentialException(String message) {
        super(message);
    }
}
