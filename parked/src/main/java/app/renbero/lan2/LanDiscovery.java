/*
 * Publishes a random instance name with version and capability attributes through NsdManager and
 * browses the same service type, holding a non-reference-counted multicast lock while active. The
 * discovery and registration listeners are built in the constructor and hold this instance.
 * Resolved services reach onServiceResolved, which drops our own name and requires a numeric
 * version of at least 2, an address and a valid port. It then records the name and hands a
 * LanEndpoint to the listener. close() stops discovery and registration, signals discoveryRunning
 * false, clears per-session state and releases the lock, after which start() may run again.
 */
package app.renbero.lan2;

import app.renbero.lan.InstanceTokenCodec;

import app.renbero.internal.ResultUtils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Advertises this instance over DNS-SD as "_renbero._tcp." and reports resolved peers to the
 * listener. start() and close() pair up; close() tolerates being called after a failed or partial
 * start().
 */
public final class LanDiscovery implements Closeable, AutoCloseable {
    /**
     * One shared generator for the 6 random token bytes that become each session's advertised
     * service name.
     */
    public static final SecureRandom RANDOM = new SecureRandom();
    public boolean registered;
    public boolean discovering;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Set by start() and cleared by close(); volatile because onServiceResolved reads it outside
     * the start() lock to skip our own advertisement.
     */
    public volatile String serviceName;
    public final int port;
    public final LanListener listener;
    public final LanCallback lostServices;
    public final LanCallback errors;
    public final LanCallback discoveryRunning;
    public final NsdManager nsdManager;
    public final WifiManager wifiManager;
    public final Executor mainExecutor;
    /**
     * Names of peers already handed to the listener this session; filled only by onServiceResolved
     * and emptied by close().
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> resolvedServiceNames;
    /**
     * Info callbacks keyed by service name; stopResolving touches this map only on API 34 and
     * above, and close() drains it through that method.
     */
    public final ConcurrentHashMap<String, NsdManager.ServiceInfoCallback> serviceCallbacks;
    public final LanRegistrationListener registrationListener;
    public final LanDiscoveryListener discoveryListener;

    public LanDiscovery(Context context, int port, LanListener listener, LanCallback lostServices,
                        LanCallback errors, LanCallback discoveryRunning) {
        this.port = port;
        this.listener = listener;
        this.lostServices = lostServices;
        this.errors = errors;
        this.discoveryRunning = discoveryRunning;
        // Every system service and the executor come from the application context, and the passed
        // context itself is not stored.
        nsdManager = context.getApplicationContext().getSystemService(NsdManager.class);
        wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
        mainExecutor = ContextCompat.getMainExecutor(context.getApplicationContext());
        resolvedServiceNames = ConcurrentHashMap.newKeySet();
        serviceCallbacks = new ConcurrentHashMap<>();
        registrationListener = new LanRegistrationListener(this);
        discoveryListener = new LanDiscoveryListener(this);
    }

    public static final void onServiceResolved(LanDiscovery discovery, NsdServiceInfo info) {
        // Our own advertisement is ignored
        if (Objects.equals(info.getServiceName(), discovery.serviceName)) {
            return;
        }
        // Attribute values are decoded as UTF-8, and a null value becomes an empty string, so
        // every key survives into attrs.
        Map<String, byte[]> attributes = info.getAttributes();
        LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
            byte[] value = entry.getValue();
            String text = null;
            if (value != null) {
                text = new String(value, StandardCharsets.UTF_8);
            }
            if (text == null) {
                text = "";
            }
            attrs.put(entry.getKey(), text);
        }
        int protocolMajor = InstanceTokenCodec.protocolMajor;
        Map.Entry<String, String> versionEntry = null;
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            if (Q6.s_2.j(entry.getKey(), "v")) {
                versionEntry = entry;
                break;
            }
        }
        LanEndpoint endpoint = null;
        // Labelled block: a failing check leaves endpoint null, and a non-digit version breaks out
        // of the whole block at once.
        check:
        {
            if (versionEntry != null) {
                String value = versionEntry.getValue();
                // The version must be a number of one to three digits
                if (value != null && value.length() != 0 && value.length() <= 3) {
                    for (int i = 0; i < value.length(); i++) {
                        char charAt = value.charAt(i);
                        if ('0' > charAt || charAt > '9') {
                            break check;
                        }
                    }
                    // Parsing cannot throw here, since the value is one to three ASCII digits. For
                    // example, "3" passes, "1" is rejected, and "1a" never gets this far.
                    if (Integer.parseInt(value) >= 2) {
                        String name = info.getServiceName();
                        if (name != null && name.length() > 0) {
                            InetAddress address;
                            // From API 34 the first host address is used; an empty list leaves the
                            // address null and the peer unreported.
                            if (Build.VERSION.SDK_INT >= 34) {
                                List<InetAddress> hostAddresses = info.getHostAddresses();
                                address = hostAddresses.isEmpty() ? null : hostAddresses.get(0);
                            } else {
                                address = info.getHost();
                            }
                            if (address != null) {
                                int servicePort = info.getPort();
                                // Only ports 1 through 65535 are accepted; 0 or a negative value
                                // drops the peer.
                                if (1 <= servicePort && servicePort < 65536) {
                                    // Names longer than 63 characters, the DNS label limit, are
                                    // cut to their first 63, and that shortened form is what
                                    // resolvedServiceNames stores.
                                    String shortName = name.length() > 63 ? name.substring(0, 63) : name;
                                    endpoint = new LanEndpoint(shortName, address, info.getPort());
                                }
                            }
                        }
                    }
                }
            }
        }
        if (endpoint == null) {
            return;
        }
        discovery.resolvedServiceNames.add(endpoint.serviceName);
        discovery.listener.peerDiscovered(endpoint);
    }

    /**
     * A second start() without close() throws IllegalStateException because discovering is still
     * true. The multicast lock lets the Wi-Fi interface receive the multicast packets DNS-SD
     * depends on.
     */
    public final synchronized void start() {
        if (discovering) {
            throw new IllegalStateException("Check failed.");
        }
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("renbero-lan-discovery");
        // Not reference counted, so the single release() in close() or in the failure path frees
        // it.
        lock.setReferenceCounted(false);
        lock.acquire();
        multicastLock = lock;
        int protocolMajor = InstanceTokenCodec.protocolMajor;
        byte[] tokenBytes = new byte[6];
        RANDOM.nextBytes(tokenBytes);
        // Stored in serviceName before registration, so our own advertisement is recognised when
        // it resolves back to us.
        String name = serviceName = InstanceTokenCodec.encode(tokenBytes);
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(name);
        serviceInfo.setServiceType("_renbero._tcp.");
        serviceInfo.setPort(port);
        // Peers read "v" back in onServiceResolved, which accepts 2 and above.
        serviceInfo.setAttribute("v", "3");
        serviceInfo.setAttribute("cap", "file-v1,chat-v1,circle-v1,noise-xx,sas-confirm-v1");
        try {
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
            // Each flag is set only after its call returns, so close() undoes just the steps that
            // succeeded.
            registered = true;
            nsdManager.discoverServices("_renbero._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            discovering = true;
        } catch (Exception error) {
            registered = false;
            multicastLock = null;
            if (lock.isHeld()) {
                lock.release();
            }
            throw error;
        }
    }

    /**
     * Failures from stopping discovery or unregistering go to ResultUtils.throwIfFatalError and
     * are otherwise ignored, so the remaining cleanup still runs.
     */
    @Override
    public final void close() {
        if (discovering) {
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Throwable throwable) {
                ResultUtils.throwIfFatalError(throwable);
            }
        }
        discovering = false;
        if (registered) {
            try {
                nsdManager.unregisterService(registrationListener);
            } catch (Throwable throwable) {
                ResultUtils.throwIfFatalError(throwable);
            }
        }
        registered = false;
        // This is reported even when discovery never started, for example after a failed start().
        discoveryRunning.accept(Boolean.FALSE);
        serviceName = null;
        resolvedServiceNames.clear();
        // Loops over a snapshot of the keys, since stopResolving removes entries from the map.
        for (String name : new ArrayList<>(serviceCallbacks.keySet())) {
            stopResolving(name);
        }
        WifiManager.MulticastLock lock = multicastLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        multicastLock = null;
    }

    /**
     * On API 34 and above, removes and unregisters the info callback for one name; unknown names
     * and older API levels do nothing.
     */
    public final void stopResolving(String serviceName) {
        if (Build.VERSION.SDK_INT >= 34) {
            NsdManager.ServiceInfoCallback callback = serviceCallbacks.remove(serviceName);
            if (callback != null) {
                try {
                    nsdManager.unregisterServiceInfoCallback(callback);
                } catch (Throwable throwable) {
                    ResultUtils.throwIfFatalError(throwable);
                }
            }
        }
    }
}
