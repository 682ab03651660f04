/*
 * Reacts to DNS-SD discovery events on behalf of LanDiscovery. A found service of type
 * _renbero._tcp. whose name differs from LanDiscovery.serviceName gets resolved. Below API 34 that
 * is a one-shot resolveService with a new NsdResolveListener. From API 34 it is one
 * NsdServiceInfoCallbackListener per service name, kept in serviceCallbacks. A lost service leaves
 * resolvedServiceNames and goes through stopResolving, and failure texts go to lostFlow.
 */
package app.renbero.lan2;

import app.renbero.internal.ResultUtils;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import java.util.Objects;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final LanDiscovery service;

    public NsdDiscoveryListener(LanDiscovery lanDiscovery) {
        this.service = lanDiscovery;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String serviceType) {
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        // Other service types are ignored, and the name check skips this device's own
        // registration, whose name NsdRegistrationListener stores in serviceName.
        if (Objects.equals(serviceInfo.getServiceType(), "_renbero._tcp.") && !Objects.equals(serviceInfo.getServiceName(), this.service.serviceName)) {
            LanDiscovery lanDiscovery = this.service;
            // API 34+ replaces one-shot resolving with service info callbacks
            if (Build.VERSION.SDK_INT < 34) {
                lanDiscovery.nsdManager.resolveService(serviceInfo, new NsdResolveListener(lanDiscovery));
                return;
            }
            String serviceName = serviceInfo.getServiceName();
            // containsKey skips a name that already has a callback. putIfAbsent then settles a
            // race in which two found events for the same name pass that check together, so only
            // the winner registers.
            if (lanDiscovery.serviceCallbacks.containsKey(serviceName)) {
                return;
            }
            NsdServiceInfoCallbackListener nsdServiceInfoCallbackListener = new NsdServiceInfoCallbackListener(lanDiscovery, serviceName);
            if (lanDiscovery.serviceCallbacks.putIfAbsent(serviceName, nsdServiceInfoCallbackListener) != null) {
                return;
            }
            try {
                lanDiscovery.nsdManager.registerServiceInfoCallback(serviceInfo, lanDiscovery.mainExecutor, nsdServiceInfoCallbackListener);
            } catch (Exception e) {
                // Removing by key and value drops only this listener's own entry, so a later found
                // event for the name can register again.
                lanDiscovery.serviceCallbacks.remove(serviceName, nsdServiceInfoCallbackListener);
                String message = e.getMessage();
                String text = "DNS-SD callback registration failed: ".concat(message == null ? e.getClass().getSimpleName() : message);
                lanDiscovery.lostFlow.c(text);
            }
        }
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        LanDiscovery lanDiscovery = this.service;
        // discoveredFlow is told only about names that were in resolvedServiceNames, so a service
        // lost before it resolved causes no call there; stopResolving runs either way.
        if (lanDiscovery.resolvedServiceNames.remove(serviceInfo.getServiceName())) {
            PeerRegistry peerRegistry = lanDiscovery.discoveredFlow;
            String serviceName = serviceInfo.getServiceName();
            peerRegistry.c(serviceName);
        }
        LanDiscovery lanDiscovery2 = this.service;
        String serviceName2 = serviceInfo.getServiceName();
        lanDiscovery2.stopResolving(serviceName2);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // discovering is cleared first, and any throwable from stopServiceDiscovery is caught, so
        // the failure text still reaches lostFlow.
        this.service.discovering = false;
        try {
            this.service.nsdManager.stopServiceDiscovery(this);
        } catch (Throwable th) {
            ResultUtils.createFailure(th);
        }
        this.service.lostFlow.c("DNS-SD discovery failed: " + errorCode);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        this.service.lostFlow.c("DNS-SD stop failed: " + errorCode);
    }
}
