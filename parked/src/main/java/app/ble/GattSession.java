/*
 * Holds the mutable state of one central-side GATT link, stored by device address in
 * BleCentral.peers. That state covers the connection handle, the peer id once known, the
 * discovered characteristics, readiness, negotiated MTU, write mode and the outgoing frame queue.
 * The GATT callbacks fill these fields step by step, and write timeouts compare operationId to
 * tell whether the write they guard is still current. equals, hashCode and toString cover every
 * field, mutable ones included, so a session's hash changes as the link progresses.
 */
package app.ble;

import com.google.crypto.tink.shaded.protobuf.a_2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class GattSession {
    public final BluetoothGatt gatt;

    /**
     * Null until the peer's 8-byte scan id is known; ScanCallbackHandler can bind it after the
     * connection exists.
     */
    public byte[] peerId;

    /**
     * The characteristic this side writes to, despite its name; it is set during service
     * discovery.
     */
    public BluetoothGattCharacteristic inbox;

    /**
     * The characteristic the peer sends notifications on.
     */
    public BluetoothGattCharacteristic outbox;

    public boolean ready;

    /**
     * Starts at 23, the default ATT MTU, until onMtuChanged reports the negotiated size.
     */
    public int mtu;

    /**
     * True when the write characteristic allows writes without response, which turns off per-write
     * completion in onCharacteristicWrite.
     */
    public boolean useWriteWithoutResponse;

    public final BleFrameQueue sendQueue;

    /**
     * Incremented each time a write completes or times out, so a timeout task carrying an older
     * value does nothing.
     */
    public long operationId;

    public GattSession(BluetoothGatt gatt, byte[] peerId) {
        this.inbox = null;
        this.outbox = null;
        this.ready = false;
        this.mtu = 23;
        this.useWriteWithoutResponse = false;
        final BleFrameQueue sendQueue = new BleFrameQueue();
        this.gatt = gatt;
        this.peerId = peerId;
        this.sendQueue = sendQueue;
        this.operationId = 0L;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GattSession)) return false;
        GattSession that = (GattSession) other;
        if (!Intrinsics.areEqual(this.gatt, that.gatt)) return false;
        if (!Intrinsics.areEqual(this.peerId, that.peerId)) return false;
        if (!Intrinsics.areEqual(this.inbox, that.inbox)) return false;
        if (!Intrinsics.areEqual(this.outbox, that.outbox)) return false;
        if (this.ready != that.ready) return false;
        if (this.mtu != that.mtu) return false;
        if (this.useWriteWithoutResponse != that.useWriteWithoutResponse) return false;
        if (!Intrinsics.areEqual(this.sendQueue, that.sendQueue)) return false;
        return this.operationId == that.operationId;
    }

    @Override
    public final int hashCode() {
        // gatt is dereferenced directly, so it must be non-null. peerId and the characteristics
        // add 0 when null, and peerId contributes by content.
        int gattHash = this.gatt.hashCode() * 31;
        byte[] peerIdBytes = this.peerId;
        int peerIdHash = (gattHash + (peerIdBytes == null ? 0 : Arrays.hashCode(peerIdBytes))) * 31;
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.inbox;
        int inboxHash = (peerIdHash + (bluetoothGattCharacteristic == null ? 0 : bluetoothGattCharacteristic.hashCode())) * 31;
        BluetoothGattCharacteristic bluetoothGattCharacteristic2 = this.outbox;
        return Long.hashCode(this.operationId) + ((this.sendQueue.hashCode() + a_2.d(a_2.b(this.mtu, a_2.d((inboxHash + (bluetoothGattCharacteristic2 != null ? bluetoothGattCharacteristic2.hashCode() : 0)) * 31, 31, this.ready), 31), 31, this.useWriteWithoutResponse)) * 31);
    }

    @Override
    public final String toString() {
        BluetoothGatt bluetoothGatt = this.gatt;
        String peerIdText = Arrays.toString(this.peerId);
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.inbox;
        BluetoothGattCharacteristic bluetoothGattCharacteristic2 = this.outbox;
        boolean isReady = this.ready;
        int currentMtu = this.mtu;
        boolean withoutResponse = this.useWriteWithoutResponse;
        BleFrameQueue bleFrameQueue = this.sendQueue;
        long currentOperationId = this.operationId;
        StringBuilder sb = new StringBuilder("GattSession(gatt=");
        sb.append(bluetoothGatt);
        sb.append(", peerId=");
        sb.append(peerIdText);
        sb.append(", inbox=");
        sb.append(bluetoothGattCharacteristic);
        sb.append(", outbox=");
        sb.append(bluetoothGattCharacteristic2);
        sb.append(", ready=");
        sb.append(isReady);
        sb.append(", mtu=");
        sb.append(currentMtu);
        sb.append(", useWriteWithoutResponse=");
        sb.append(withoutResponse);
        sb.append(", sendQueue=");
        sb.append(bleFrameQueue);
        sb.append(", operationId=");
        sb.append(currentOperationId);
        sb.append(")");
        return sb.toString();
    }
}
