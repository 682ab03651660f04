/*
 * Logs at debug level under a TransportRuntime.-prefixed tag, formatting eagerly even when debug
 * output is filtered.
 */
package app.renbero.internal;

import android.util.Log;

public abstract class TransportLog {

    public static void logDebug(String tag, String format, Object arg) {
        Log.d(
                "TransportRuntime.".concat(tag),
                String.format(format, arg));
    }
}
