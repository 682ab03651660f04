/*
 * Value object passed to owner.callbacks for each scan result that carries a peer id. It pairs the
 * advertiser's address and device handle with that id and the signal strength, and equals and
 * hashCode cover all four fields.
 */
package app.ble;

import app.renbero.internal.DigestMixer;

import com.google.crypto.tink.shaded.protobuf.a_2;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/** A RenbeRo 8B id harvested from service data before or independent of a GATT link. */
public final class ScannedPeer {
    public final String address;
    public final BluetoothDevice device;
    public final byte[] peerId;
    /**
     * Signal strength as returned by ScanResult.getRssi, in dBm.
     */
    public final int rssi;

    public ScannedPeer(String address, byte[] peerId, int rssi, BluetoothDevice device) {
        this.address = address;
        // Stored without copying; ScanCallbackHandler passes a fresh 8-byte copy.
        this.peerId = peerId;
        this.rssi = rssi;
        this.device = device;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScannedPeer)) return false;
        ScannedPeer that = (ScannedPeer) other;
        if (!Intrinsics.areEqual(address, that.address)) return false;
        if (!Intrinsics.areEqual(peerId, that.peerId)) return false;
        if (rssi != that.rssi) return false;
        return Intrinsics.areEqual(device, that.device);
    }

    @Override
    public final int hashCode() {
        int result = address.hashCode() * 31;
        return device.hashCode() + a_2.b(rssi, DigestMixer.hashArray(result, 31, peerId), 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ScannedPeer(address=");
        DigestMixer.appendAll(builder, address, ", peerId=", Arrays.toString(peerId), ", rssi=");
        return builder.append(rssi).append(", device=").append(device).append(")").toString();
    }
}
