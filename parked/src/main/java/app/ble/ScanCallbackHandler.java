/*
 * Handles BLE scan results for the central and decides which advertisers to connect to. Each
 * result's service data under the app service UUID yields an 8-byte peer id, which is reported to
 * owner.callbacks. The id is then matched against an existing session or used to open a new GATT
 * connection, with at most four links. Scan failures back off by doubling the scan period and
 * scheduling a restart through owner.handler.
 */
package app.ble;

import app.renbero.collections.ByteArrays;
import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.regex.StringUtils;
import app.renbero.tasks.DelayedTask;
import app.renbero.ui.PeerEventHandler;

import com.google.crypto.tink.shaded.protobuf.a_2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ScanCallbackHandler extends ScanCallback {
    public ScanCallbackHandler(BleCentral owner) {
        this.owner = owner;
    }

    public final BleCentral owner;

    @Override
    public final void onScanFailed(int errorCode) {
        this.owner.scanning = false;
        this.owner.lastError = a_2.g(errorCode, "scan code=");
        this.owner.logger.invoke("Scan failed code=" + errorCode);
        // Error 6 forces an off period of at least 30 s. With scanPeriodMillis 5000 the restart
        // waits 30000 ms after that error but 5000 ms after any other.
        long scanOffPeriod = errorCode == /* SCANNING_TOO_FREQUENTLY */6 ? Math.max(this.owner.scanPeriodMillis, 30000L) : this.owner.scanPeriodMillis;
        BleCentral bleCentral = this.owner;
        // The period doubles on each failure and stops at 60000 ms: 20000 becomes 40000, and 40000
        // becomes 60000, not 80000.
        long nextPeriod = bleCentral.scanPeriodMillis * 2;
        if (nextPeriod > 60000) {
            nextPeriod = 60000;
        }
        bleCentral.scanPeriodMillis = nextPeriod;
        // The previous scanTimeout is cancelled before the new one is posted, so only one restart
        // task is pending.
        DelayedTask restart = new DelayedTask(bleCentral, scanOffPeriod, 2);
        DelayedTask previous = bleCentral.scanTimeout;
        if (previous != null) {
            bleCentral.handler.removeCallbacks(previous);
        }
        BleCentral bleCentral2 = this.owner;
        bleCentral2.scanTimeout = restart;
        bleCentral2.handler.postDelayed(restart, scanOffPeriod);
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        byte[] scannedId;
        Intrinsics.checkNotNullParameter(result, "result");
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord != null) {
            ParcelUuid parcelUuid = new ParcelUuid(GattUuids.serviceUuid);
            scannedId = scanRecord.getServiceData(parcelUuid);
        } else {
            scannedId = null;
        }
        // Service data shorter than 8 bytes counts as no id. Longer data is cut to its first 8
        // bytes, so 12 bytes of data yield bytes 0 to 7.
        if (scannedId == null || scannedId.length < 8) {
            scannedId = null;
        } else {
            scannedId = Arrays.copyOf(scannedId, 8);
            Intrinsics.checkNotNullExpressionValue(scannedId, "copyOf(...)");
        }
        BleCentral bleCentral = this.owner;
        // Every result with an id is reported, this device's own id included, before the self
        // check below.
        if (scannedId != null) {
            PeerEventHandler peerEventHandler = bleCentral.callbacks;
            String address = result.getDevice().getAddress();
            Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
            int rssi = result.getRssi();
            BluetoothDevice device = result.getDevice();
            Intrinsics.checkNotNullExpressionValue(device, "getDevice(...)");
            peerEventHandler.invoke(new ScannedPeer(address, scannedId, rssi, device));
        }
        String peerAddress = result.getDevice().getAddress();
        byte[] localPeerId = bleCentral.localPeerId;
        // Results carrying this device's own id are ignored, while results with no id still go on
        // to connect.
        if (scannedId == null || !Arrays.equals(scannedId, localPeerId)) {
            ConcurrentHashMap peers = bleCentral.peers;
            GattSession gattSession = (GattSession) peers.get(peerAddress);
            PeerEventHandler logger = bleCentral.logger;
            // For a known address the only work is binding an id the session lacks; an id already
            // bound is never replaced.
            if (gattSession != null) {
                byte[] publicKey = gattSession.peerId;
                Intrinsics.checkNotNullParameter(localPeerId, "localPeerId");
                if (publicKey == null) {
                    if (scannedId != null && !Arrays.equals(scannedId, localPeerId)) {
                        scannedId = Arrays.copyOf(scannedId, scannedId.length);
                        Intrinsics.checkNotNullExpressionValue(scannedId, "copyOf(...)");
                    } else {
                        scannedId = null;
                    }
                } else {
                    scannedId = gattSession.peerId;
                }
                if (gattSession.peerId == null && scannedId != null) {
                    gattSession.peerId = scannedId;
                    logger.invoke("Central: delayed scan identity bound for " + peerAddress);
                    // If the link became ready before the id was known, the sink gets a fresh
                    // ready notice carrying the id.
                    if (gattSession.ready) {
                        bleCentral.secondarySink.onLinkState(peerAddress, scannedId, Boolean.TRUE);
                        return;
                    }
                    return;
                }
                return;
            }
            ConcurrentHashMap.KeySetView connecting = bleCentral.connectedAddresses;
            // An address with a connection attempt still pending is not dialled twice.
            if (connecting.contains(peerAddress)) {
                return;
            }
            // At most four links in total, counting sessions and attempts in progress: three
            // sessions plus one attempt blocks any new connect.
            if (peers.size() + connecting.size() >= 4) {
                return;
            }
            connecting.add(peerAddress);
            logger.invoke("Connecting to " + peerAddress + " peer=" + (scannedId != null ? new StringBuilder().append(StringUtils.take(8, ByteArrays.joinToString(scannedId, new ByteToStringMapper(3)))).toString() : "unknown"));
            // autoConnect false asks for a direct connection, and transport 2 is TRANSPORT_LE.
            BluetoothGatt connectGatt = result.getDevice().connectGatt(bleCentral.context, false, bleCentral.gattCallback, 2);
            // A null handle means the attempt never started, so the connecting mark is undone.
            if (connectGatt == null) {
                connecting.remove(peerAddress);
                logger.invoke("connectGatt null for " + peerAddress);
                return;
            }
            if (scannedId != null) {
                scannedId = Arrays.copyOf(scannedId, scannedId.length);
                Intrinsics.checkNotNullExpressionValue(scannedId, "copyOf(...)");
            }
            peers.put(peerAddress, new GattSession(connectGatt, scannedId));
            // The session is registered before the watchdog is posted. If no state change arrives
            // within 15 s, ConnectTimeoutTask mode 0 releases the slot.
            ConnectTimeoutTask connectTimeoutTask = new ConnectTimeoutTask(bleCentral, peerAddress, 0);
            bleCentral.pendingWrites.put(peerAddress, connectTimeoutTask);
            bleCentral.handler.postDelayed(connectTimeoutTask, 15000L);
        }
    }
}
