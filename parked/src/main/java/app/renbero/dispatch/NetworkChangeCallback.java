/*
 * Network callback shared by two owners, picked by the kind passed to the constructor. With kind 0
 * the owner is the app: when a network becomes available, changes capabilities or is lost, the app
 * refreshes connectivity and then re-evaluates the mesh service. With kind 1 the owner is a
 * WifiDirectController whose networks map ties interface names to networks. Link property changes
 * add or replace the entry for an allowed interface, and a loss removes every entry that points at
 * that network. Callbacks a kind does not handle fall back to the framework's default behaviour.
 */
package app.renbero.dispatch;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.p2p.WifiP2pInfo;

import app.renbero.RenbeRoApp;

import app.renbero.lan2.WifiDirectController;
import app.renbero.delivery2.InterfaceFilter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final int register;
    /**
     * Either the app or a WifiDirectController, depending on register. Each branch casts it to the
     * type its kind expects, so a mismatched pair fails with a ClassCastException at the first
     * callback that kind handles.
     */
    public final Object this$0;

    public NetworkChangeCallback(Object obj, int kind) {
        super();
        register = kind;
        this$0 = obj;
    }

    @Override
    public void onAvailable(Network network) {
        switch (register) {
            case 0:
                Intrinsics.checkNotNullParameter(network, "network");
                RenbeRoApp renbeRoApp = (RenbeRoApp) this$0;
                renbeRoApp.refreshConnectivity();
                RenbeRoApp.updateMeshService(renbeRoApp);
                return;
            default:
                // Any kind other than 0 lands here, including 1, so Wi-Fi Direct tracking ignores
                // availability.
                super.onAvailable(network);
                return;
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        switch (register) {
            case 0:
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(caps, "caps");
                RenbeRoApp renbeRoApp = (RenbeRoApp) this$0;
                renbeRoApp.refreshConnectivity();
                RenbeRoApp.updateMeshService(renbeRoApp);
                return;
            default:
                super.onCapabilitiesChanged(network, caps);
                return;
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        switch (register) {
            case 1:
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
                String interfaceName = linkProperties.getInterfaceName();
                // Link changes with no interface name, or whose name InterfaceFilter rejects, are
                // dropped. A repeated name overwrites its earlier network, so the map holds at
                // most one network per interface.
                if (interfaceName != null && InterfaceFilter.isAllowed(interfaceName)) {
                    WifiDirectController wifiDirectController = (WifiDirectController) this$0;
                    wifiDirectController.networks.put(interfaceName, network);
                    WifiP2pInfo info = wifiDirectController.groupInfo;
                    if (info != null && info.groupFormed && !info.isGroupOwner) {
                        String groupOwnerInterface = wifiDirectController.groupOwnerInterface;
                        if (groupOwnerInterface != null) {
                            Network groupOwnerNetwork = (Network) wifiDirectController.networks.get(groupOwnerInterface);
                        }
                    }
                }
                return;
            default:
                super.onLinkPropertiesChanged(network, linkProperties);
                return;
        }
    }

    @Override
    public final void onLost(Network network) {
        int kind = this.register;
        // The null check runs before the kind switch, so it applies to both owners.
        Intrinsics.checkNotNullParameter(network, "network");
        switch (kind) {
            case 0:
                RenbeRoApp renbeRoApp = (RenbeRoApp) this$0;
                renbeRoApp.refreshConnectivity();
                RenbeRoApp.updateMeshService(renbeRoApp);
                return;
            default:
                WifiDirectController wifiDirectController = (WifiDirectController) this$0;
                Set entries = wifiDirectController.networks.entrySet();
                // Collect the interfaces that were bound to the lost network.
                ArrayList lostEntries = new ArrayList<>();
                for (Object entry : (Iterable) entries) {
                    if (Intrinsics.areEqual(((Map.Entry) entry).getValue(), network)) {
                        lostEntries.add(entry);
                    }
                }
                // Keys are gathered into a separate list and removed afterwards, with the list
                // sized from the matching entries. For example, one network bound to two interface
                // names yields two keys, and both entries are removed.
                ArrayList lostKeys = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(lostEntries, 10));
                for (Object entry : lostEntries) {
                    lostKeys.add((String) ((Map.Entry) entry).getKey());
                }
                ConcurrentHashMap networks = wifiDirectController.networks;
                for (Object key : lostKeys) {
                    networks.remove((String) key);
                }
                String groupOwnerInterface = wifiDirectController.groupOwnerInterface;
                CollectionsKt___CollectionsKt.contains(lostKeys, groupOwnerInterface);
                return;
        }
    }
}
