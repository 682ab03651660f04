/*
 * Feeds packets from two Bluetooth paths into MeshNode.handleIncomingPacket, chosen by kind. Kind
 * 0 takes an L2CAP packet from a device, counts it, labels its source with "l2cap:" and the device
 * address, and marks the device active. Any other kind forwards peripheral-side data by address,
 * with no peer id.
 */
package app.renbero.delivery2;

import android.bluetooth.BluetoothDevice;

import app.renbero.mesh.FanoutTransport;
import app.renbero.mesh.MeshNode;

import H6.Function2;

import I6.Intrinsics;

import s6.Unit;

public final class MeshPacketSink implements Function2 {
    public final int kind;
    public final MeshNode mesh;

    public MeshPacketSink(MeshNode meshNode, int i) {
        this.kind = i;
        this.mesh = meshNode;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
                byte[] bArr = (byte[]) obj2;
                Intrinsics.checkNotNullParameter(bluetoothDevice, "device");
                Intrinsics.checkNotNullParameter(bArr, "packet");
                MeshNode meshNode = this.mesh;
                // The counter is incremented before handling, so it also counts packets whose
                // handling fails.
                meshNode.stats.l2capPacketsReceived++;
                meshNode.handleIncomingPacket(r.q_2.d("l2cap:", bluetoothDevice.getAddress()), null, bArr, FanoutTransport.CENTRAL);
                String address = bluetoothDevice.getAddress();
                Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                // The plain device address is marked active, not the "l2cap:" label passed above.
                meshNode.markAddressActive(address);
                return Unit.INSTANCE;
            default:
                String str = (String) obj;
                byte[] bArr2 = (byte[]) obj2;
                Intrinsics.checkNotNullParameter(str, "address");
                Intrinsics.checkNotNullParameter(bArr2, "data");
                this.mesh.handleIncomingPacket(str, null, bArr2, FanoutTransport.PERIPHERAL);
                // PERIPHERAL here, versus CENTRAL for L2CAP, tells handleIncomingPacket which side
                // received the data.
                return Unit.INSTANCE;
        }
    }
}
