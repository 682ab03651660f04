/*
 * Stores each DNS-SD TXT record under the sending device's address and then asks the controller to
 * evaluate that device as a peer.
 */
package app.renbero.lan2;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Map;

// Android callback (DnsSdTxtRecordListener)
public final class TxtRecordListener implements WifiP2pManager.DnsSdTxtRecordListener {
    public final WifiDirectController owner;

    public TxtRecordListener(WifiDirectController owner) {
        this.owner = owner;
    }

    @Override
    public final void onDnsSdTxtRecordAvailable(String instanceName, Map map, WifiP2pDevice wifiP2pDevice) {
        WifiDirectController controller = this.owner;
        // The record is stored before handlePeerDevice runs, because that method returns early
        // when no record exists for the address; a later record from the same device replaces the
        // earlier one.
        controller.txtRecords.put(wifiP2pDevice.deviceAddress, t6.y_2.k(map));
        controller.handlePeerDevice(wifiP2pDevice);
    }
}
