/*
 * Holds one process-wide pairing of a CallbackHandler with the main Looper, built by the static
 * initializer when the class is first initialized; the public constructor also allows other
 * pairings.
 */
package app.renbero.api;

import android.os.Looper;

import callbacks.CallbackHandler;

/**
 * Singleton pairing a {@link CallbackHandler} with the main {@link Looper}.
 */
public final class MainThreadHandler {

    public static final MainThreadHandler INSTANCE;

    public final CallbackHandler callbackHandler;

    public final Looper looper;

    static {
        CallbackHandler handler = new CallbackHandler(24);
        Looper mainLooper = Looper.getMainLooper();
        INSTANCE = new MainThreadHandler(handler, mainLooper);
    }

    public MainThreadHandler(CallbackHandler callbackHandler, Looper looper) {
        this.callbackHandler = callbackHandler;
        this.looper = looper;
    }

}
