/*
 * A result that can report a Status to its caller.
 */
package app.renbero.api;

import com.google.android.gms.common.api.Status;

public interface ResultWithStatus {
    Status getStatus();
}
