/*
 * Handles one resolveService call made below API 34. A resolved service goes to
 * LanDiscovery.onServiceResolved, the same path NsdServiceInfoCallbackListener uses from API 34,
 * and a failure sends its error code to lostFlow.
 */
package app.renbero.lan2;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdResolveListener implements NsdManager.ResolveListener {
    public final LanDiscovery service;

    public NsdResolveListener(LanDiscovery lanDiscovery) {
        this.service = lanDiscovery;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo failed, int errorCode) {
        this.service.lostFlow.c("DNS-SD resolve failed: " + errorCode);
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo resolved) {
        LanDiscovery.onServiceResolved(this.service, resolved);
    }
}
