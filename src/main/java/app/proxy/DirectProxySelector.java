/*
 * A ProxySelector that returns a single NO_PROXY entry for every non-null URI, so connections go
 * direct. connectFailed ignores failures. INSTANCE is a shared instance.
 */
package app.proxy;

import app.renbero.internal.ListUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class DirectProxySelector extends ProxySelector {
    public static final DirectProxySelector INSTANCE = new DirectProxySelector();

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    @Override
    public List select(URI uri) {
        // A null URI is rejected with IllegalArgumentException before any list is built.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return ListUtils.listOf(Proxy.NO_PROXY);
    }
}
