package app.renbero.api;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * A [BasePendingResult] subclass whose result is always the fixed [status]
 * given at construction.
 */
public final class StatusPendingResult extends BasePendingResult {

    public final Status status;

    public StatusPendingResult(Status status) {
        // No looper or client is passed to the base class.
        super(null);
        this.status = status;
    }

    @Override
    public final ResultWithStatus b(Status status) {
        // The incoming status is ignored; the fixed status given at construction is always
        // returned.
        return this.status;
    }

}
