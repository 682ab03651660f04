/*
 * Records which interface the current Wi-Fi Direct group uses and reports the result as a status.
 */
package app.renbero.lan2;

import android.net.Network;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.renbero.delivery2.InterfaceFilter;

public final class GroupInfoHandler implements WifiP2pManager.GroupInfoListener {
    public final WifiDirectController owner;

    public GroupInfoHandler(WifiDirectController owner) {
        this.owner = owner;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup g) {
        WifiDirectController a = this.owner;
        String iface = (g != null) ? g.getInterface() : null;
        // The interface is kept only if InterfaceFilter.isP2pInterface accepts it. A null group or
        // a null interface also clears groupInterface, and then only the provenance failure status
        // is published.
        a.groupInterface = (iface != null && InterfaceFilter.isP2pInterface(iface)) ? iface : null;
        if (a.groupInterface == null) {
            WifiDirectController.publishStatus(a, "Wi-Fi Direct group lacks p2p interface provenance", false, false, 6);
            return;
        }
        WifiDirectController.publishStatus(a, "Wi-Fi Direct group established", false, false, 6);

        WifiP2pInfo gi = a.groupInfo;
        if (gi != null && gi.groupFormed && !gi.isGroupOwner) {
            String name = a.groupInterface;
            if (name != null) {
                Network found = (Network) a.networks.get(name);
            }
        }
    }
}
