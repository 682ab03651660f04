package devicesync;

import android.content.Context;

import p5.g;

/**
 * Holds one shared [g] client, created lazily from the application context.
 */
public final class ClientHolder {

    public static final ClientHolder INSTANCE;

    /** Lazily initialized — first call to getClient creates the client. */
    public g client;

    static {
        final ClientHolder holder = new ClientHolder();
        holder.client = null;
        INSTANCE = holder;
    }

    /** Returns the shared client, creating it on first use. */
    public static g getClient(final Context context) {
        final ClientHolder instance = INSTANCE;
        // Locking on the shared instance makes concurrent first calls create only one client.
        synchronized (instance) {
            if (instance.client == null) {
                // The application context is preferred over the given one. After the first call,
                // the context argument is ignored.
                final Context appCtx = context.getApplicationContext() != null
                        ? context.getApplicationContext()
                        : context;
                instance.client = new g(appCtx, (byte) 0);
            }
            return instance.client;
        }
    }
}
