/*
 * Follows one named service from API 34 through NsdManager service info callbacks and feeds each
 * update into LanDiscovery.onServiceResolved. Its entry in serviceCallbacks is removed when
 * registration fails or the callback is unregistered. A lost service is handled the same way as in
 * NsdDiscoveryListener.onServiceLost.
 */
package app.renbero.lan2;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdServiceInfoCallbackListener implements NsdManager.ServiceInfoCallback {
    public final LanDiscovery service;
    public final String serviceName;

    public NsdServiceInfoCallbackListener(final LanDiscovery lanDiscovery, final String str) {
        this.service = lanDiscovery;
        this.serviceName = str;
    }

    @Override // android.net.nsd.NsdManager.ServiceInfoCallback
    public final void onServiceInfoCallbackRegistrationFailed(int errorCode) {
        // Removing by key and value leaves the map alone if another listener has since taken the
        // name.
        this.service.serviceCallbacks.remove(this.serviceName, this);
        this.service.lostFlow.c("DNS-SD callback registration failed: " + errorCode);
    }

    @Override // android.net.nsd.NsdManager.ServiceInfoCallback
    public final void onServiceInfoCallbackUnregistered() {
        this.service.serviceCallbacks.remove(this.serviceName, this);
    }

    @Override // android.net.nsd.NsdManager.ServiceInfoCallback
    public final void onServiceLost() {
        if (this.service.resolvedServiceNames.remove(this.serviceName)) {
            PeerRegistry peerRegistry = this.service.discoveredFlow;
            String str = this.serviceName;
            peerRegistry.c(str);
        }
        LanDiscovery lanDiscovery = this.service;
        String str2 = this.serviceName;
        lanDiscovery.stopResolving(str2);
    }

    @Override // android.net.nsd.NsdManager.ServiceInfoCallback
    public final void onServiceUpdated(NsdServiceInfo resolved) {
        // Each update runs the full resolve path again, with no comparison against earlier
        // results.
        LanDiscovery.onServiceResolved(this.service, resolved);
    }
}
