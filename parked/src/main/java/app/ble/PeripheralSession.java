/*
 * Per-device state for the peripheral role: the MTU, starting at 23, the BLE minimum, a send queue
 * owned by this session, and an operation id starting at zero. mtu and operationId are mutable and
 * both take part in equals and hashCode, so a session's hash changes when they are updated.
 * hashCode calls device.hashCode directly, so device must not be null.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import com.google.crypto.tink.shaded.protobuf.a_2;

import kotlin.jvm.internal.Intrinsics;

public final class PeripheralSession {

    public final BluetoothDevice device;
    public int mtu;
    public final BleFrameQueue sendQueue;
    public long operationId;

    public PeripheralSession(BluetoothDevice device) {
        BleFrameQueue queue = new BleFrameQueue();
        this.device = device;
        this.mtu = 23;
        this.sendQueue = queue;
        this.operationId = 0L;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeripheralSession)) {
            return false;
        }
        PeripheralSession other = (PeripheralSession) obj;
        return Intrinsics.areEqual(this.device, other.device)
                && this.mtu == other.mtu
                && Intrinsics.areEqual(this.sendQueue, other.sendQueue)
                && this.operationId == other.operationId;
    }

    @Override
    public final int hashCode() {
        int b = a_2.b(this.mtu, this.device.hashCode() * 31, 31);
        return Long.hashCode(this.operationId) + (this.sendQueue.hashCode() + b) * 31;
    }

    @Override
    public final String toString() {
        return "PeripheralSession(device=" + this.device + ", mtu=" + this.mtu + ", sendQueue=" + this.sendQueue + ", operationId=" + this.operationId + ")";
    }
}
