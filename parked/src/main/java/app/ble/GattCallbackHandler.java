/*
 * Receives every GATT callback for the central's connections and moves each link through setup:
 * connection, MTU request, service discovery, notification enable, then readiness. Per-link state
 * lives in the GattSession found in owner.peers by device address. Failures at each step are
 * recorded in owner.lastError and the logger. Writes are paced here: each confirmed write
 * completes the session's queue entry and triggers the next writePacket. Incoming notifications go
 * to BleCentral.handleFrame.
 */
package app.ble;

import app.renbero.compat.GattCompat;
import app.renbero.internal.ResultUtils;
import app.renbero.transfer.ComparatorAdapter;

import com.google.crypto.tink.shaded.protobuf.a_2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class GattCallbackHandler extends BluetoothGattCallback {
    public GattCallbackHandler(BleCentral bleCentral) {
        this.owner = bleCentral;
    }

    public final BleCentral owner;

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        if (GattUuids.notifyCharUuid.equals(characteristic.getUuid())) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                BleCentral bleCentral = this.owner;
                GattSession session = bleCentral.peers.get(gatt.getDevice().getAddress());
                // The peer id may still be null when the scan identity has not been bound, and
                // handleFrame receives it as is.
                BleCentral.handleFrame(bleCentral, gatt.getDevice().getAddress(), session != null ? session.peerId : null, value);
            }
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        Intrinsics.checkNotNullParameter(value, "value");
        if (GattUuids.notifyCharUuid.equals(characteristic.getUuid())) {
            BleCentral bleCentral = this.owner;
            GattSession session = bleCentral.peers.get(gatt.getDevice().getAddress());
            BleCentral.handleFrame(bleCentral, gatt.getDevice().getAddress(), session != null ? session.peerId : null, value);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        if (GattUuids.writeCharUuid.equals(characteristic.getUuid())) {
            String address = gatt.getDevice().getAddress();
            GattSession session = this.owner.peers.get(address);
            // Only writes on the write characteristic, and only for sessions using acknowledged
            // writes, advance the queue here.
            if (session != null && !session.useWriteWithoutResponse) {
                // Bumping operationId before completing makes any WriteTimeoutTask still scheduled
                // for this write find a mismatched id and do nothing.
                session.operationId++;
                // Status 0 is GATT_SUCCESS; any other status completes the entry as not
                // acknowledged.
                session.sendQueue.completeSend(/* acknowledge= */status == 0);
                if (status != 0) {
                    this.owner.lastError = a_2.g(status, "write status=");
                    this.owner.logger.invoke("Central write failed " + address + " status=" + status);
                }
                // The next queued packet is sent after a failure as well as after a success.
                this.owner.writePacket(address, session);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        String address = gatt.getDevice().getAddress();
        // Any state change ends the connecting phase. The address leaves connectedAddresses and
        // the pending connect watchdog is cancelled before the new state is examined.
        this.owner.connectedAddresses.remove(address);
        Runnable runnable = this.owner.pendingWrites.remove(address);
        if (runnable != null) {
            this.owner.handler.removeCallbacks(runnable);
        }
        // newState 2 is STATE_CONNECTED and status 0 is GATT_SUCCESS. A connected state with a
        // non-zero status only clears the connecting entry above.
        if (newState == 2 && status == 0) {
            ConcurrentHashMap concurrentHashMap = this.owner.retryTimers;
            PlusIntFunction plus = PlusIntFunction.PLUS;
            // A first connection to an address stores 1. Later connections combine the stored
            // value with 1 through the ComparatorAdapter, and a result above 1 bumps
            // lastActivityMillis by one.
            Integer num = (Integer) concurrentHashMap.merge(address, 1, new ComparatorAdapter(1));
            if ((num != null ? num.intValue() : 1) > 1) {
                BleCentral bleCentral = this.owner;
                bleCentral.lastActivityMillis = bleCentral.lastActivityMillis + 1L;
            }
            this.owner.logger.invoke("GATT connected " + address + ", discovering\u2026");
            // Outside low power mode it asks for high connection priority and the 2M PHY in both
            // directions. These requests are best effort, so throwables are caught and handed to
            // ResultUtils.failure.
            if (!this.owner.lowPower) {
                try {
                    gatt.requestConnectionPriority(1);
                    gatt.setPreferredPhy(2, 2, 0);
                } catch (Throwable e) {
                    ResultUtils.failure(e);
                }
            }
            // 517 is the largest ATT MTU. Service discovery starts only from onMtuChanged, so this
            // request must stay the last setup step here.
            gatt.requestMtu(517);
            return;
        }
        if (newState == 0) {
            // Removing the session first means later callbacks for this address find none. Its
            // stats are folded into the owner and its queue is reset before the link is reported
            // down.
            GattSession gattSession = this.owner.peers.remove(address);
            if (gattSession != null) {
                this.owner.accumulateStats(gattSession);
            }
            if (gattSession != null) {
                BleFrameQueue sendQueue = gattSession.sendQueue;
                if (sendQueue != null) {
                    sendQueue.reset();
                }
            }
            byte[] peerId = gattSession != null ? gattSession.peerId : null;
            try {
                // Close failures are ignored so the link-down notice still goes out.
                gatt.close();
            } catch (Exception unused) {
            }
            this.owner.secondarySink.onLinkState(address, peerId, Boolean.FALSE);
            if (status != 0) {
                this.owner.lastError = a_2.g(status, "disconnect status=");
            }
            this.owner.logger.invoke("GATT disconnected " + address + " status=" + status);
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        String address = gatt.getDevice().getAddress();
        GattSession session = this.owner.peers.get(address);
        if (session == null) return;
        // The link counts as usable only when the CCCD write succeeded and the write
        // characteristic (inbox) was found during discovery.
        boolean linkReady = status == 0 && session.inbox != null;
        session.ready = linkReady;
        if (!linkReady) {
            this.owner.lastError = a_2.g(status, "descriptor status=");
        }
        this.owner.secondarySink.onLinkState(address, session.peerId, Boolean.valueOf(session.ready));
        this.owner.logger.invoke("Link ready=" + session.ready + " " + address);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        GattSession session = this.owner.peers.get(gatt.getDevice().getAddress());
        if (session != null) {
            // A failed MTU exchange falls back to 23, the default ATT MTU, so the session never
            // keeps an unconfirmed size.
            session.mtu = status == 0 ? mtu : 23;
        }
        if (status != 0) {
            this.owner.lastError = a_2.g(status, "MTU status=");
        }
        this.owner.logger.invoke("MTU " + mtu + " on " + gatt.getDevice().getAddress() + " status=" + status);
        // Discovery runs whether or not the MTU request succeeded.
        gatt.discoverServices();
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        String address = gatt.getDevice().getAddress();
        if (status != 0) {
            this.owner.lastError = a_2.g(status, "service discovery status=");
            this.owner.logger.invoke("Service discovery failed " + address + " status=" + status);
            return;
        }
        BluetoothGattService service = gatt.getService(GattUuids.serviceUuid);
        if (service == null) {
            BleCentral bleCentral = this.owner;
            bleCentral.lastError = "service missing";
            bleCentral.logger.invoke("RenbeRo service missing on " + address);
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.writeCharUuid);
        BluetoothGattCharacteristic characteristic2 = service.getCharacteristic(GattUuids.notifyCharUuid);
        GattSession session = this.owner.peers.get(address);
        if (session == null) return;
        // inbox holds the write characteristic and outbox the notify characteristic; either is
        // null if the peer lacks it.
        session.inbox = characteristic;
        session.outbox = characteristic2;
        boolean linkReady = false;
        // Property bit 4 is PROPERTY_WRITE_NO_RESPONSE. When it is set, onCharacteristicWrite
        // skips queue completion for this session.
        session.useWriteWithoutResponse = characteristic != null && (characteristic.getProperties() & 4) != 0;
        if (characteristic2 != null) {
            // Enabling notifications needs both the local setCharacteristicNotification call and a
            // write to the CCCD. Readiness is then decided in onDescriptorWrite.
            gatt.setCharacteristicNotification(characteristic2, true);
            BluetoothGattDescriptor descriptor = characteristic2.getDescriptor(GattUuids.cccdUuid);
            if (descriptor != null) {
                // From API 33 the value is passed with the write through GattCompat; older
                // releases set it on the descriptor first.
                if (Build.VERSION.SDK_INT >= 33) {
                    GattCompat.writeDescriptor(gatt, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    return;
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    return;
                }
            }
            // Without a CCCD, or without a notify characteristic, the link is ready as soon as the
            // write characteristic exists, and the sink is told at once.
            if (characteristic != null) {
                linkReady = true;
            }
            session.ready = linkReady;
            this.owner.secondarySink.onLinkState(address, session.peerId, Boolean.valueOf(session.ready));
            return;
        }
        if (characteristic != null) {
            linkReady = true;
        }
        session.ready = linkReady;
        this.owner.secondarySink.onLinkState(address, session.peerId, Boolean.valueOf(session.ready));
    }
}
