/*
 * Runs this device's Wi-Fi Direct presence. startListening checks consent and permissions, opens
 * the LAN listener through settings, and registers a broadcast receiver and a Wi-Fi network
 * callback. It then installs DNS-SD response listeners and advertises a service whose TXT record
 * carries the listener port. Incoming TXT records land in txtRecords, handlePeerDevice validates
 * them into discoveredPeers, and emitSnapshot combines that map with peerNames and peerStore route
 * state into a WifiDirectSnapshot pushed to stateFlow. close undoes the registrations, asks the
 * manager to drop connections, groups, requests and services, clears every per-peer map and
 * disables Wi-Fi Direct in settings, with started gating both start and close.
 */
package app.renbero.lan2;

import app.browser.ReceiverAction;

import app.galrabex.PermissionChecker;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.os.Build;
import android.os.Looper;

import app.renbero.RenbeRoApp;

import app.renbero.delivery.ActionInvoker;

import app.renbero.dispatch.NetworkChangeCallback;

import app.renbero.lan.InstanceTokenCodec;

import app.sorting.CircleMemberMapper;

import cache.Cache;

import routing.AuthenticatedRouteState;

import kotlin.Pair;
import kotlin.ResultKt;

import broadcast.StateChangeReceiver;

import java.io.Closeable;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WifiDirectController implements Closeable, AutoCloseable {
    public final ContextStorage settings;
    public final ReceiverAction consentProvider;
    public final Context context;
    public final WifiP2pManager p2pManager;
    public final ConnectivityManager connectivityManager;
    public final WifiP2pManager.Channel p2pChannel;
    /**
     * Maps a peer device address to the SignedRecordV2 built by handlePeerDevice; a new record for
     * the same address replaces the old one.
     */
    public final ConcurrentHashMap discoveredPeers;
    /**
     * Maps a device address to a contact id; emitSnapshot uses an entry here to relabel the peer
     * and look up its route state.
     */
    public final ConcurrentHashMap peerNames;
    public final SecureRandom random;
    /**
     * Maps a device address to the TXT map stored by TxtRecordListener and read back by
     * handlePeerDevice.
     */
    public final ConcurrentHashMap txtRecords;
    /**
     * Keyed by interface name; GroupInfoHandler looks up the current group interface here.
     */
    public final ConcurrentHashMap networks;
    public final SessionInfo peerStore;
    public final W6.G_2 stateFlow;
    public final StateChangeReceiver wifiStateReceiver;
    public final NetworkChangeCallback networkCallback;

    /**
     * Set by startListening and cleared by close under the object lock; volatile because
     * clearDiscovery and emitSnapshot read it from callbacks.
     */
    public volatile boolean started;
    /**
     * Becomes true only after registerReceiver has returned, so close unregisters the receiver
     * only when it was actually registered.
     */
    public volatile boolean receiverRegistered;
    public volatile String groupInterface;
    public volatile WifiP2pInfo groupInfo;

    public WifiDirectController(RenbeRoApp renbeRoApp, ContextStorage contextStorage, ReceiverAction consentProvider) {
        this.settings = contextStorage;
        this.consentProvider = consentProvider;
        this.context = renbeRoApp.getApplicationContext();

        WifiP2pManager p2pManager = (WifiP2pManager) context.getSystemService(WifiP2pManager.class);
        this.p2pManager = p2pManager;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);

        WifiP2pManager.Channel channel = null;
        if (p2pManager != null) {
            // Callbacks for this channel are delivered on the main looper. A missing manager
            // leaves the channel null, so startListening publishes the requirement status instead
            // of starting.
            channel = p2pManager.initialize(context, Looper.getMainLooper(), null);
        }
        this.p2pChannel = channel;

        this.discoveredPeers = new ConcurrentHashMap<String, SignedRecordV2>();
        this.peerNames = new ConcurrentHashMap<String, String>();
        this.random = new SecureRandom();
        this.txtRecords = new ConcurrentHashMap<String, Map<String, String>>();
        this.networks = new ConcurrentHashMap<String, Network>();
        this.peerStore = new SessionInfo(consentProvider);

        // The initial state reports disabled, unsupported and not discovering until startListening
        // or close publishes again.
        this.stateFlow = W6.w.b(new WifiDirectSnapshot(false, false, false, "Wi-Fi Direct disabled", t6.t_2.c));

        this.wifiStateReceiver = new StateChangeReceiver(this, 2);
        this.networkCallback = new NetworkChangeCallback(this, 1);
    }

    /**
     * Failure publishes the description together with the platform reason code; close uses one of
     * these for each teardown request.
     */
    public static ActionResultListener createActionListener(WifiDirectController controller, String description) {
        return new ActionResultListener(new Cache(22), controller, description);
    }

    // flags bit 2: derive "supported" from the manager; bit 4: keep the current "discovering" state
    public static void publishStatus(WifiDirectController controller, String status, boolean supported, boolean discovering, int flags) {
        // Example: flags 6 ignores both passed booleans, so supported becomes p2pManager != null
        // and discovering copies the current snapshot. Flags 2, as used by close, derives
        // supported but keeps the passed discovering value.
        if ((flags & 2) != 0) {
            supported = controller.p2pManager != null;
        }
        boolean discoveringValue = (flags & 4) != 0 ? ((WifiDirectSnapshot) controller.stateFlow.getValue()).discovering : discovering;
        controller.emitSnapshot(status, supported, discoveringValue);
    }

    /**
     * Synchronized with close so a start and a teardown cannot interleave; returns at once while
     * already started.
     */
    public final synchronized void startListening() {
        if (this.started) return;

        boolean consented = ((Boolean) consentProvider.invoke()).booleanValue();
        // Consent is asked first. Without consent, a manager or a channel, control falls through
        // to the requirement status at the end.
        if (consented && p2pManager != null && p2pChannel != null) {
            boolean fineLocation = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            // NEARBY_WIFI_DEVICES exists only from API 33, so older releases need fine location
            // alone.
            boolean nearbyDevices = Build.VERSION.SDK_INT < 33
                    || context.checkSelfPermission("android.permission.NEARBY_WIFI_DEVICES") == PackageManager.PERMISSION_GRANTED;
            if (fineLocation && nearbyDevices) {
                ContextStorage storage = this.settings;
                int listenerPort;
                // The settings lock covers enabling the listener and reading its port, so the port
                // belongs to the listener that was just ensured. A null listener throws here,
                // outside the try below, so the exception leaves this method with started still
                // false.
                synchronized (storage) {
                    storage.wifiDirectEnabled = true;
                    storage.ensureListener();
                    storage.updateStatus("Wi-Fi Direct listener ready");
                    LanListener listener = storage.listener;
                    if (listener == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    ServerSocket socket = listener.serverSocket;
                    // A listener without a socket yields port 0, which fails the range check
                    // below; the method then returns without publishing any status.
                    listenerPort = socket != null ? socket.getLocalPort() : 0;
                }
                if (1 <= listenerPort && listenerPort < 65536) {
                    // Set before any registration so that close, when called from the catch, does
                    // not return early and can undo whatever part of the setup already happened.
                    this.started = true;
                    try {
                        IntentFilter mIntentFilter = new IntentFilter();
                        mIntentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
                        mIntentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
                        mIntentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");

                        PermissionChecker.registerReceiver(context, wifiStateReceiver, mIntentFilter, null, 4);
                        this.receiverRegistered = true;

                        NetworkRequest nr = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .build();
                        // Only networks with the Wi-Fi transport are reported to networkCallback.
                        connectivityManager.registerNetworkCallback(nr, networkCallback);

                        // Service answers go to AcceptedAnswer, and TXT answers go to
                        // TxtRecordListener, which feeds handlePeerDevice.
                        p2pManager.setDnsSdResponseListeners(p2pChannel,
                                new AcceptedAnswer(this),
                                new TxtRecordListener(this));

                        // Six fresh random bytes on each start give the advertised service a new
                        // instance name every time.
                        byte[] newRandomBytes = new byte[6];
                        random.nextBytes(newRandomBytes);
                        final String instanceName = InstanceTokenCodec.formatInstanceToken(newRandomBytes);

                        // An out-of-range port throws into the catch below, which closes the
                        // controller and publishes the message.
                        if (1 <= listenerPort && listenerPort < 65536) {
                            Map txtMap = t6.y_2.d(
                                    new Pair("v", "3"),
                                    new Pair("cap", "file-v1,chat-v1,circle-v1,noise-xx,sas-confirm-v1")
                            );
                            String portString = String.valueOf(listenerPort);
                            Map finalMap;
                            // A singleton map is used when there are no protocol entries.
                            // Otherwise the LinkedHashMap copy keeps the source map's order and
                            // appends port last; for example, port 41234 is added as "41234".
                            if (txtMap.isEmpty()) {
                                finalMap = Collections.singletonMap("port", portString);
                            } else {
                                AbstractMap withPort = new LinkedHashMap(txtMap);
                                withPort.put("port", portString);
                                finalMap = withPort;
                            }

                            final WifiP2pDnsSdServiceInfo serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(
                                    instanceName, "_renbero-p2p._tcp", finalMap);

                            // Old local services are cleared first. Only when that succeeds does
                            // the ActionInvoker callback run with serviceInfo; a failure publishes
                            // "clear local services failed (reason)".
                            p2pManager.clearLocalServices(p2pChannel,
                                new ActionResultListener(new ActionInvoker(23, this, serviceInfo), this, "clear local services"));

                            // Flag 4 keeps the current discovering value while reporting supported
                            // as true.
                            publishStatus(this, "Wi-Fi Direct starting", true, false, 4);
                        } else {
                            throw new IllegalArgumentException("listener port out of range");
                        }

                    } catch (Exception e) {
                        // close can tear down the partial setup because started is already true.
                        // The failure status is published afterwards, so it replaces the disabled
                        // status that close emits.
                        close();
                        String msg = e.getMessage();
                        if (msg == null) msg = "platform error";
                        publishStatus(this, "Wi-Fi Direct start failed: " + msg, true, false, 4);
                    }
                }
                return;
            }
        }
        // Reached when consent, the manager, the channel or a permission is missing; supported
        // here reflects only whether the manager exists.
        publishStatus(this, "Wi-Fi Direct requires consent and nearby-device permission", p2pManager != null, false, 4);
    }

    /**
     * Does nothing unless the controller is started and has both a manager and a channel. When
     * clearServiceRequests succeeds the CacheEntry callback runs; a failure publishes a status.
     */
    public final void clearDiscovery() {
        WifiP2pManager mgr = p2pManager;
        WifiP2pManager.Channel ch = p2pChannel;
        if (mgr != null && ch != null && started) {
            mgr.clearServiceRequests(ch,
                new ActionResultListener(
                    new CacheEntry(mgr, ch, this, 0),
                    this, "clear discovery requests"));
        }
    }

    /**
     * Accepts a peer only when a TXT record is stored for its address, with a numeric v of at
     * least 1 and a port in 1..65535; otherwise it returns without changing any state.
     */
    public final void handlePeerDevice(WifiP2pDevice device) {
        Map<String, String> map = (Map<String, String>) txtRecords.get(device.deviceAddress);
        if (map == null) return;

        Integer port = null;
        String versionStr = TxtRecords.value("v", map);
        boolean validVersion = false;

        // The version must be 1 to 3 ASCII digits, so parseInt cannot overflow; ':' is the
        // character after '9'. Example: "3" passes, "0" fails the >= 1 check, and "1000" and "3a"
        // are rejected.
        if (versionStr != null && versionStr.length() != 0 && versionStr.length() <= 3) {
            boolean allDigits = true;
            for (int i = 0; i < versionStr.length(); i++) {
                char c = versionStr.charAt(i);
                if (c < '0' || c >= ':') { allDigits = false; break; }
            }
            if (allDigits && Integer.parseInt(versionStr) >= 1) {
                validVersion = true;
            }
        }

        if (validVersion) {
            String portStr = TxtRecords.value("port", map);
            // The port must be 1 to 5 digits and is then range checked. Example: "8080" passes,
            // "070" becomes 70, and "65536" and "0" fail.
            if (portStr != null && portStr.length() != 0 && portStr.length() <= 5) {
                boolean allDigits = true;
                for (int i = 0; i < portStr.length(); i++) {
                    char c = portStr.charAt(i);
                    if (c < '0' || c >= ':') { allDigits = false; break; }
                }
                if (allDigits) {
                    int portValue = Integer.parseInt(portStr);
                    if (1 <= portValue && portValue < 65536) {
                        port = portValue;
                    }
                }
            }
        }

        if (port == null) return;
        final int portInt = port;

        String rawDeviceName = device.deviceName;
        // This default label is kept when the device name is null or when Q6.l_2.H rejects it.
        String sanitizedName = "RenbeRo";

        if (rawDeviceName != null) {
            String maybeName = rawDeviceName;
            if (Q6.l_2.H(maybeName)) {
                maybeName = null;
            }

            if (maybeName != null) {
                sanitizedName = Q6.l_2.Z(64, maybeName);
            }
        }

        String deviceAddress = device.deviceAddress;
        // Keyed by address, so rediscovering a peer overwrites its earlier record with the latest
        // name and port.
        discoveredPeers.put(deviceAddress, new SignedRecordV2(deviceAddress, sanitizedName, portInt));
        // Discovery is reported as active whenever a valid peer is added.
        emitSnapshot("Wi-Fi Direct peer discovered", true, true);
    }

    /**
     * Rebuilds the whole peer list from the current maps on every call. enabled is read from
     * started at that moment, so snapshots emitted after close report false.
     */
    public final void emitSnapshot(String status, boolean supported, boolean discovering) {
        Collection<SignedRecordV2> records = discoveredPeers.values();

        ArrayList<BrowserSession> mappedList = new ArrayList<BrowserSession>(t6.n_2.n(records, 10));
        for (SignedRecordV2 item : records) {
            // A known contact id switches the label from the device name to a ChatOffline label
            // and enables the route-state lookup; peers without a contact id never count as
            // unauthorized.
            String contactId = (String) this.peerNames.get(item.address);
            AuthenticatedRouteState state = contactId == null ? null : peerStore.routeState(contactId);
            String section = contactId == null ? item.name : ("ChatOffline \u00b7 " + Q6.l_2.Z(8, contactId));

            boolean unauthorized = state != null && state.isUnauthorized();
            // The fourth value passed here is always false.
            mappedList.add(new BrowserSession(item.address, contactId, section, false, unauthorized));
        }

        List<BrowserSession> sortedList = t6.m_2.T(mappedList, new CircleMemberMapper(23));

        WifiDirectSnapshot updatedSnapshot = new WifiDirectSnapshot(this.started, supported, discovering, status, sortedList);
        this.stateFlow.i(null, updatedSnapshot);
    }

    @Override
    public final synchronized void close() {
        if (!this.started) return;
        this.started = false;

        // Each teardown step is wrapped on its own so one platform failure does not skip the rest;
        // the failure result is discarded.
        try {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }

        if (this.receiverRegistered) {
            try {
                this.context.unregisterReceiver(this.wifiStateReceiver);
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
        this.receiverRegistered = false;

        WifiP2pManager mgr = this.p2pManager;
        if (mgr != null) {
            WifiP2pManager.Channel ch = this.p2pChannel;
            if (ch != null) {
                // These requests report failures through publishStatus asynchronously, so a
                // failure status may arrive after the disabled status below.
                try { mgr.cancelConnect(ch, createActionListener(this, "cancel Wi-Fi Direct connection")); } catch (Throwable t) { ResultKt.createFailure(t); }
                try { mgr.removeGroup(ch, createActionListener(this, "remove Wi-Fi Direct group")); } catch (Throwable t) { ResultKt.createFailure(t); }
                try { mgr.clearServiceRequests(ch, createActionListener(this, "clear Wi-Fi Direct requests")); } catch (Throwable t) { ResultKt.createFailure(t); }
                try { mgr.clearLocalServices(ch, createActionListener(this, "clear Wi-Fi Direct services")); } catch (Throwable t) { ResultKt.createFailure(t); }
            }
        }

        // Clears every per-peer map and the peerStore routes, sessions and pending entries, so the
        // next start sees no stale peers.
        this.discoveredPeers.clear();
        this.peerNames.clear();
        this.txtRecords.clear();
        this.networks.clear();
        this.peerStore.routes.clear();
        this.peerStore.sessions.clear();
        this.peerStore.pending.clear();

        this.groupInterface = null;
        this.groupInfo = null;
        this.settings.disableWifiDirect();

        // Flag 2 derives supported from the manager. discovering is false, and enabled is false as
        // well because started was already cleared.
        publishStatus(this, "Wi-Fi Direct disabled", false, false, 2);
    }
}
