package app.renbero.api;

import com.google.android.gms.common.api.Status;

/**
 * Exception carrying an API {@link Status}.
 *
 * Serves as the base class for {@link UnresolvedStatusException}.
 */
public class ApiStatusException extends Exception {

    /** The API status associated with this exception. */
    public final Status status;

    /**
     * Creates an exception carrying the supplied API `status`.
     *
     * The message is formatted as `"<statusCode>: <statusMessage>"`, with an empty
     * message when the status has none.
     *
     * @param status a non-null API status
     */
    public ApiStatusException(Status status) {
        // Fields c and d are used as code and message; a null message gives text such as "8: ".
        super(status.c + ": " + (status.d == null ? "" : status.d));
        this.status = status;
    }

}
