package app.renbero.api;

import com.google.android.gms.common.api.Status;

/**
 * Subtype of [ApiStatusException] used when a status cannot be
 * resolved automatically to a result object.
 */
public final class UnresolvedStatusException extends ApiStatusException {

    /**
     * Creates an unresolved-status exception from `status`.
     *
     * @param status a non-null API status
     */
    public UnresolvedStatusException(Status status) {
        super(status);
    }
}
