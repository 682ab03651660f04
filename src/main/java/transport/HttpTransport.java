package transport;

import java.io.Closeable;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One mailbox endpoint with its OkHttp client: CallMailboxExchange sends at most one call at a time
 * through inFlight, and close() cancels that call and every later one. clock is the wall clock the
 * replies are checked against.
 */
public final class HttpTransport implements Closeable {
    public final URI url;
    public final OkHttpClient client;
    public final Function0 clock;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicReference<Call> inFlight = new AtomicReference<>();

    public HttpTransport(URI url, OkHttpClient client, Function0 clock) {
        this.url = url;
        this.client = client;
        this.clock = clock;
    }

    /** True only when the gate answers true; a gate that throws counts as closed. */
    public static boolean allows(Function0 gate) {
        try {
            // A null or non-Boolean answer counts as closed here, just as a throw does.
            return Boolean.TRUE.equals(gate.invoke());
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void close() {
        // The flag is raised before inFlight is read, so a call stored after that read still finds
        // cancelled set.
        cancelled.set(true);
        // Only the call in flight at this moment is cancelled here. Repeated close() calls are
        // harmless, because cancelling an OkHttp call twice does nothing.
        Call call = inFlight.get();
        if (call != null) {
            call.cancel();
        }
    }
}
