/*
 * Serves the peripheral side of the GATT link, with all state kept on the shared BlePeripheral.
 * Once the service is registered it starts advertising; connections, MTU changes and notification
 * subscriptions create or update a PeripheralSession per device address in peripheral.links.
 * Writes to the write characteristic are passed in chunks to the reassembler and complete packets
 * go to the sink, while reads of the notify characteristic return peripheral.value. Each
 * notification-sent event completes the link's in-flight frame in its BleFrameQueue and then asks
 * the peripheral to drain more frames.
 */
package app.ble;

import app.renbero.internal.FrameResult;
import app.renbero.transfer.ComparatorAdapter;

import errors.ExhaustiveBranchException;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * GATT server callbacks for the peripheral role.
 */
public final class GattServerCallback extends BluetoothGattServerCallback {
    public final BlePeripheral peripheral;

    public GattServerCallback(BlePeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        UUID serviceUuid = GattUuids.serviceUuid;
        if (Objects.equals(service.getUuid(), serviceUuid)) {
            // serviceAdded also decides in onConnectionStateChange whether a new link is kept or
            // cancelled.
            peripheral.serviceAdded = (status == BluetoothGatt.GATT_SUCCESS);
            if (peripheral.serviceAdded) {
                // Advertise the service once it is registered, unless already advertising.
                if (peripheral.serviceAdded && !peripheral.advertising) {
                    // Power saving selects balanced mode with medium power, otherwise low latency
                    // with high power; the advertisement is connectable and a timeout of 0 sets no
                    // time limit.
                    AdvertiseSettings settings = new AdvertiseSettings.Builder()
                            .setAdvertiseMode(peripheral.powerSaving
                                    ? AdvertiseSettings.ADVERTISE_MODE_BALANCED
                                    : AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                            .setTxPowerLevel(!peripheral.powerSaving
                                    ? AdvertiseSettings.ADVERTISE_TX_POWER_HIGH
                                    : AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                            .setConnectable(true).setTimeout(0).build();
                    // Only the service UUID is advertised, without the device name.
                    AdvertiseData data = new AdvertiseData.Builder().setIncludeDeviceName(false)
                            .addServiceUuid(new ParcelUuid(serviceUuid)).build();
                    BluetoothLeAdvertiser advertiser = peripheral.advertiser;
                    if (advertiser != null) {
                        // The outcome arrives in peripheral.advertiseCallback, which sets the
                        // advertising flag on success.
                        advertiser.startAdvertising(settings, data, null, peripheral.advertiseCallback);
                    }
                    peripheral.logger.log("Peripheral: GATT service ready, advertising\u2026");
                }
            } else {
                // Only the latest failure text is kept.
                peripheral.lastError = "service add status=" + status;
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        // Only a connect before service registration is refused; disconnect events are always
        // handled below.
        boolean preService = newState == BluetoothGatt.STATE_CONNECTED && !peripheral.serviceAdded;
        if (preService) {
            // A link that arrives before the local service is registered is dropped.
            BluetoothGattServer server = peripheral.gattServer;
            if (server != null) server.cancelConnection(device);
            peripheral.logger.log("Retired pre-service peripheral link " + device.getAddress());
            return;
        }
        switch (newState) {
            case BluetoothGatt.STATE_CONNECTED: {
                // Count connections per address; a repeated connection counts as a reconnect.
                Integer merged = (Integer) peripheral.centralCounts.merge(
                    device.getAddress(), 1, new ComparatorAdapter(2)
                );
                // A null result from merge is treated as a first connection.
                int centrals = merged != null ? merged.intValue() : 1;
                if (centrals > 1) peripheral.reconnectCount = peripheral.reconnectCount + 1L;
                // putIfAbsent keeps a session already created by onMtuChanged or a subscription,
                // so its MTU and queue survive.
                peripheral.links.putIfAbsent(device.getAddress(), new PeripheralSession(device));
                peripheral.logger.log("Central connected to us " + device.getAddress());
                break;
            }
            case BluetoothGatt.STATE_DISCONNECTED: {
                // centralCounts is not decremented here, so a later connection from the same
                // address counts as a reconnect.
                peripheral.subscribers.remove(device);
                PeripheralSession removed = peripheral.links.remove(device.getAddress());
                if (removed != null) {
                    peripheral.onLinkLost(removed);
                    // Reset discards the link's waiting frames and in-flight flag; the removed
                    // session is no longer reachable through links.
                    removed.sendQueue.reset();
                }
                peripheral.logger.log("Peripheral link lost " + device.getAddress());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        String address = device.getAddress();
        // MTU can be reported before the connect callback, so a missing session is created;
        // putIfAbsent keeps any session mapped in the meantime.
        PeripheralSession link = peripheral.links.get(address);
        if (link == null) {
            link = new PeripheralSession(device);
            PeripheralSession existing = peripheral.links.putIfAbsent(address, link);
            if (existing != null) {
                link = existing;
            }
        }
        link.mtu = mtu;
        peripheral.logger.log("Peripheral MTU " + mtu + " on " + device.getAddress());
    }

    @Override
    public void onCharacteristicWriteRequest(
        BluetoothDevice device,
        int requestId,
        BluetoothGattCharacteristic characteristic,
        boolean preparedWrite,
        boolean responseNeeded,
        int offset,
        byte[] value
    ) {
        if (!Objects.equals(characteristic.getUuid(), GattUuids.writeCharUuid)) {
            if (responseNeeded) {
                BluetoothGattServer server = peripheral.gattServer;
                if (server != null) {
                    // Writes to any other characteristic are refused, but only when the central
                    // asked for a response.
                    server.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, null);
                }
            }
        } else {
            // A null value becomes empty, which skips reassembly yet still gets a success
            // response.
            byte[] data = value == null ? new byte[0] : value;
            if (responseNeeded) {
                BluetoothGattServer server = peripheral.gattServer;
                if (server != null) {
                    // The response echoes the original value and offset before reassembly, so an
                    // invalid frame is still acknowledged as success.
                    server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                }
            }
            if (data.length != 0) {
                // Chunks are reassembled per device address; a Packet result carries the full
                // payload to the sink.
                FrameResult result = peripheral.reassembler.receiveChunk(device.getAddress(), data);
                if (result instanceof Packet) {
                    peripheral.sink.deliver(device.getAddress(), ((Packet) result).payload);
                } else if (result.equals(DeviceRepository.PENDING)) {
                    // Wait for the final fragment.
                } else if (result.equals(BrowserNativeCrypto.INVALID)) {
                    peripheral.logger.log("Drop invalid BLE frame from " + device.getAddress());
                } else {
                    // Any result other than Packet, PENDING or INVALID throws.
                    throw new ExhaustiveBranchException(0);
                }
            }
        }
    }

    @Override
    public void onCharacteristicReadRequest(
        BluetoothDevice device,
        int requestId,
        int offset,
        BluetoothGattCharacteristic characteristic
    ) {
        // Only the notify characteristic is readable; other reads get GATT_FAILURE.
        if (!Objects.equals(characteristic.getUuid(), GattUuids.notifyCharUuid)) {
            BluetoothGattServer server = peripheral.gattServer;
            if (server != null) {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, null);
            }
        } else {
            byte[] source = peripheral.value;
            // The offset is clamped to the value length: with a 10-byte value, offset 4 returns
            // bytes 4 to 9 and offset 12 returns an empty array instead of throwing.
            byte[] data = Arrays.copyOfRange(source, Math.min(offset, source.length), source.length);
            BluetoothGattServer server = peripheral.gattServer;
            if (server != null) {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, data);
            }
        }
    }

    @Override
    public void onDescriptorWriteRequest(
        BluetoothDevice device,
        int requestId,
        BluetoothGattDescriptor descriptor,
        boolean preparedWrite,
        boolean responseNeeded,
        int offset,
        byte[] value
    ) {
        if (!Objects.equals(descriptor.getUuid(), GattUuids.cccdUuid)) {
            if (responseNeeded) {
                BluetoothGattServer server = peripheral.gattServer;
                if (server != null) {
                    server.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, null);
                }
            }
        } else {
            // Any other value, including null or the disable value, unsubscribes the device.
            boolean enabled = value != null && (
                Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                );
            if (enabled) {
                peripheral.subscribers.add(device);
                // Subscribing also ensures a session exists so notifications have a queue to
                // drain.
                peripheral.links.putIfAbsent(device.getAddress(), new PeripheralSession(device));
                peripheral.logger.log("Notify subscribed " + device.getAddress());
            } else {
                peripheral.subscribers.remove(device);
            }
            if (responseNeeded) {
                BluetoothGattServer server = peripheral.gattServer;
                if (server != null) {
                    // The written descriptor value is echoed back whether it enabled or disabled
                    // notifications.
                    server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
                }
            }
        }
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        String address = device.getAddress();
        PeripheralSession link = peripheral.links.get(address);
        if (link != null) {
            link.operationId++;
            // completeSend runs before drainQueue so the in-flight flag is cleared and beginSend
            // can hand out the next frame; a failed status leaves the frame queued for retry until
            // the failure limit.
            link.sendQueue.completeSend(status == BluetoothGatt.GATT_SUCCESS);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                peripheral.lastError = "notify status=" + status;
                peripheral.logger.log("Peripheral notify failed " + address + " status=" + status);
            }
            peripheral.drainQueue(address, link);
        }
    }
}
