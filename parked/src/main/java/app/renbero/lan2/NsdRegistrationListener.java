/*
 * Mirrors the state of this device's DNS-SD registration into runningFlow for LanDiscovery and
 * passes failure texts with their error codes to lostFlow.
 */
package app.renbero.lan2;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
    public final LanDiscovery service;

    public NsdRegistrationListener(LanDiscovery lanDiscovery) {
        this.service = lanDiscovery;
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        this.service.runningFlow.c(Boolean.FALSE);
        this.service.lostFlow.c("DNS-SD registration failed: " + errorCode);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
        LanDiscovery lanDiscovery = this.service;
        // Android may register under a different name than requested when the name is taken, so
        // the name actually registered is kept. NsdDiscoveryListener compares found names against
        // it to skip this device.
        String serviceName = serviceInfo.getServiceName();
        if (serviceName != null) {
            lanDiscovery.serviceName = serviceName;
        }
        this.service.runningFlow.c(Boolean.TRUE);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        this.service.runningFlow.c(Boolean.FALSE);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // A failed unregistration leaves the service registered, so runningFlow gets TRUE again.
        this.service.runningFlow.c(Boolean.TRUE);
        this.service.lostFlow.c("DNS-SD unregistration failed: " + errorCode);
    }
}
