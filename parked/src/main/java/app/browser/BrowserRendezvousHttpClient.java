package app.browser;

import app.call.mailbox.CallMailboxClients;

import java.io.Closeable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one validated endpoint and at most one active connection, which close() tears down.
 */
public final class BrowserRendezvousHttpClient implements Closeable, AutoCloseable {
    public final URI endpoint;
    public final j7.o_2 httpClient;
    public final H6.a_2 supplier;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicReference<n7.h_2> activeConnection = new AtomicReference<n7.h_2>(null);

    public BrowserRendezvousHttpClient(String endpoint) {
        super();
        j7.n_2 builder = CallMailboxClients.newClientBuilder();
        j7.o_2 client = new j7.o_2(builder);
        j7.o_2 httpClient = client;
        this.httpClient = httpClient;
        this.supplier = BrowserRendezvousDefaultSupplier.INSTANCE;
        URI uri;
        try {
            uri = new URI(endpoint);
        } catch (URISyntaxException e) {
            // Rethrows the URISyntaxException unchanged, so callers can get a checked exception
            // this constructor does not declare.
            throw sneakyThrow(e);
        }
        URI it = uri;
        boolean httpsScheme = I6.m_2.a(it.getScheme(), "https");
        boolean valid = false;
        String host = it.getHost();
        if (httpsScheme && host != null && host.length() != 0 && it.getRawUserInfo() == null && I6.m_2.a(it.getRawPath(), "/api/browser-rendezvous") && it.getRawQuery() == null && it.getRawFragment() == null && (it.getPort() == -1 || 1 <= it.getPort() && it.getPort() < 65536)) {
            valid = true;
        }
        if (!valid) {
            throw new IllegalArgumentException("invalid browser rendezvous endpoint");
        }
        this.endpoint = it;
    }

    /**
     * Returns false when the block throws. A null result also gives false, because unboxing it
     * fails inside the try.
     */
    public static boolean invokeSafely(H6.a_2 block) {
        boolean it;
        try {
            it = (Boolean) block.invoke();
        }
        catch (Exception exception) {
            return false;
        }
        return it;
    }

    @Override
    public final void close() {
        // Marks the client closed before dropping the connection. getAndSet hands the connection
        // to only one caller, so concurrent closes shut it down at most once.
        this.closed.set(true);
        n7.h_2 connection = this.activeConnection.getAndSet(null);
        if (connection != null) {
            connection.c();
        }
    }

    @Override
    public final String toString() {
        return "BrowserRendezvousHttpClient(<redacted>)";
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
