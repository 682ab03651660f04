/*
 * Builds the failure raised when creating a public-key credential is rejected with a DOM error.
 * The error's type string is appended to a fixed prefix to form the failure type, which goes to
 * the superclass after the message.
 */
package app.credential;

import domerror.DomErrorType;
import errors.CreateCredentialFailure;

public final class CreatePublicKeyCredentialDomException extends CreateCredentialFailure {
    public static final int code = 0;
    public static final int flags = 0;

    public CreatePublicKeyCredentialDomException(DomErrorType domError, String exception) {
        super(exception, checkType("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/".concat(domError.type)));
    }

    /**
     * Rejects an empty type with IllegalArgumentException; otherwise returns the string unchanged.
     */
    private static String checkType(String exception) {
        Preconditions.Intrinsics.checkNotNullParameter(exception, "type");
        if (exception.length() <= 0) {
            throw new IllegalArgumentException("type must not be empty");
        }
        return exception;
    }
}
