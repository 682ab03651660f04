/*
 * Runs the BLE central role. It scans for devices that advertise the GattUuids service and opens a
 * GATT client to each one. After service discovery, plus an MTU request in low-power mode, it
 * turns on notifications and marks the session ready. Outgoing packets are split into frames and
 * queued per peer in the session's sendQueue, then written one at a time through the main-looper
 * handler; each write carries an operationId so late completions are ignored. Incoming
 * notifications pass through the shared reassembler to packetSink. Sessions are kept in peers by
 * device address, while connectedAddresses and gattClients also track connections that have no
 * session yet.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import app.renbero.delivery2.FragmentReassembler
import app.renbero.delivery2.LinkStateHandler
import app.renbero.shared.core.QueueClass
import app.renbero.ui.PeerEventHandler
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("MissingPermission")
class BleCentral(
    context: Context,
    private val localPeerId: ByteArray,
    private val callbacks: PeerEventHandler,
    private val packetSink: LinkStateHandler,
    private val secondarySink: LinkStateHandler,
    private val logger: PeerEventHandler
) {
    private val context = context.applicationContext
    private val adapter =
        (this.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One reassembler serves every peer, keyed by address in receiveChunk; stop() resets it under
     * its own lock.
     */
    private val reassembler = FragmentReassembler(1)
    private val startedAtMillis = SystemClock.elapsedRealtime()
    private val peers = ConcurrentHashMap<String, GattSession>()
    /**
     * Addresses with a connect attempt or a live connection; a failed add here stops a second
     * connectGatt for the same device.
     */
    private val connectedAddresses = ConcurrentHashMap.newKeySet<String>()
    private val gattClients = ConcurrentHashMap<String, BluetoothGatt>()
    private val pendingWrites = ConcurrentHashMap<String, Runnable>()
    private var scanner: BluetoothLeScanner? = null
    private val retryTimers = ConcurrentHashMap<String, Runnable>()

    private var scanning = false
    @Volatile private var lowPower = false
    private var scanPeriodMillis = 5000L
    private var scanTimeout: Runnable? = null

    /**
     * These counters are written from GATT callbacks and handler tasks. The tx and retry totals
     * only grow when accumulateStats folds in a session's queue stats.
     */
    @Volatile var lastActivityMillis = 0L
        private set
    @Volatile var rxFrames = 0L
        private set
    @Volatile var rxBytes = 0L
        private set
    @Volatile var txFrames = 0L
        private set
    @Volatile var txBytes = 0L
        private set
    @Volatile var retries = 0L
        private set
    @Volatile var lastError: String? = null
        private set

    /**
     * Returns false and sets lastError without scanning when the adapter is missing or disabled or
     * gives no LE scanner. The lowPower flag stored here also picks connection priority and MTU
     * handling later in gattCallback.
     */
    fun startScan(lowPower: Boolean): Boolean {
        this.lowPower = lowPower
        val a = adapter
        if (a == null || !a.isEnabled) {
            lastError = "adapter missing/disabled"
            logger("BT adapter missing/disabled"); return false
        }
        scanner = a.bluetoothLeScanner
        val s = scanner ?: run { lastError = "scanner unavailable"; logger("BLE scanner unavailable"); return false }
        // Filtering on the service UUID means only peers that advertise it reach onScanResult.
        val filters = listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(GattUuids.serviceUuid)).build())

        val settings = ScanSettings.Builder()
            .setScanMode(if (lowPower) ScanSettings.SCAN_MODE_LOW_POWER else ScanSettings.SCAN_MODE_BALANCED)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).build()

        scanTimeout?.let { handler.removeCallbacks(it) }; scanTimeout = null

        s.startScan(filters, settings, scanCallback)
        scanning = true; scanPeriodMillis = 5000L
        logger("Central: scanning (${if (lowPower) "saver" else "balanced"})…"); return true

    }

    /**
     * Handler work is cancelled first, then the scan is stopped. Each session's queue stats are
     * read into the totals before its queue is reset and its GATT closed. The final
     * removeCallbacksAndMessages(null) drops every posted write, retry and completion. Any
     * completeWrite that still arrives finds no session and returns.
     */
    fun stop() {
        scanTimeout?.let { handler.removeCallbacks(it) }; scanTimeout = null
        val cleanupTasks = pendingWrites.values.toList(); for (task in cleanupTasks) { handler.removeCallbacks(task) }; pendingWrites.clear()

        try { if (scanning) scanner?.stopScan(scanCallback) } catch (_: Exception) {}
        scanning = false

        peers.values.forEach { session ->
            accumulateStats(session)

            session.sendQueue.reset()
            try { session.gatt.close() } catch (_: Exception) {}
        }
        // gattClients can hold clients that are still connecting and have no session, so they are
        // closed separately.
        gattClients.values.forEach { client -> try { client.close() } catch (_: Exception) {} }; gattClients.clear()
        peers.clear(); connectedAddresses.clear()
        synchronized(reassembler) { reassembler.reset() }

        handler.removeCallbacksAndMessages(null); logger("Central stopped")
    }

    /**
     * Only peers whose session is ready and has an inbox characteristic get the packet, split to
     * that session's MTU. Returns how many peers took the frames. For example, three addresses
     * where one has no session and one has a full queue give 1. writePacket runs right after
     * enqueue but returns at once if beginSend gives nothing to send.
     */
    fun broadcast(directAddresses: List<String>, packet: ByteArray, queueClass: QueueClass): Int {
        var queued = 0

        for (address in directAddresses) {
            val session = peers[address]
            if (session == null || !session.ready || session.inbox == null) continue
            // A failed split skips only this peer.
            val frames = try { BleFrameCodec.fragment(session.mtu, packet) } catch (error: IllegalArgumentException) { logger("BLE frame split failed ${address}: ${error.message}"); continue }

            if (session.sendQueue.enqueue(frames, queueClass)) {
                queued++; writePacket(address, session)

            } else logger("Central queue full $address depth=${synchronized(session.sendQueue) { session.sendQueue.queuedFrameCount() }}")
        }

        return queued
    }

    /**
     * Uses the same readiness test as broadcast, so the peers listed here are the ones broadcast
     * will try.
     */
    fun connectedPeers(): List<String> = peers.filterValues { it.ready && it.inbox != null }.keys.toList()

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // lastActivityMillis is refreshed for every matching result, including devices that
            // are already connected.
            val device = result?.device ?: return
            lastActivityMillis = SystemClock.elapsedRealtime()
            val address = device.address ?: return
            // Only addresses without a session are connected. A device that is seen again while it
            // is connecting but not yet discovered is skipped until it disconnects.
            if (peers.containsKey(address) || !connectedAddresses.add(address)) return
            logger("Central: saw $address")
            val client = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            // If connectGatt returns null the address is released, so a later scan result can try
            // again.
            if (client != null) gattClients[address] = client else connectedAddresses.remove(address)
        }
        override fun onScanFailed(errorCode: Int) { lastError = "scan failed: $errorCode"; logger("BLE scan failed: $errorCode") }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // Any state other than STATE_CONNECTED counts as a disconnect. The session is removed, its
        // stats are folded in and the client is closed, so the next scan result can connect from
        // scratch.
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            val address = gatt?.device?.address ?: return
            lastActivityMillis = SystemClock.elapsedRealtime()

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logger("Central: connected $address")
                connectedAddresses.add(address)
                // A reconnect clears ready on any surviving session, so broadcast skips it until
                // onDescriptorWrite sets it again.
                peers[address]?.ready = false

                gatt.requestConnectionPriority(if (lowPower) BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER else BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                gatt.discoverServices()

            } else {
                logger("Central: disconnected $address")
                connectedAddresses.remove(address)
                gattClients.remove(address)
                val session = peers.remove(address)
                if (session != null) accumulateStats(session)
                callbacks.onPeerDisconnected(address)
                try { gatt.close() } catch (_: Exception) {}
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            val address = gatt?.device?.address ?: return
            val service = gatt.getService(GattUuids.serviceUuid) ?: run { logger("Central: no MeshChat service $address"); return }
            val inbox = service.getCharacteristic(GattUuids.centralToPeripheralCharUuid) ?: run { logger("Central: no rx char $address"); return }

            val outbox = service.getCharacteristic(GattUuids.peripheralToCentralCharUuid) ?: run { logger("Central: no tx char $address"); return }
            val existing = peers[address]
            // A second discovery on the same gatt object, the one started by onMtuChanged, keeps
            // the session and its MTU and only turns on notifications.
            if (existing != null && existing.gatt === gatt) { enableNotifications(gatt, outbox); return }
            // A session for a different gatt object is replaced, which drops its queue and MTU.
            peers[address] = GattSession(gatt, inbox, outbox)

            gatt.readRemoteRssi()
            // In low-power mode the MTU request is made after discovery. onMtuChanged then starts
            // discovery again, which keeps the session with its new MTU and enables notifications.
            if (lowPower) gatt.requestMtu(StableMtuHint) else enableNotifications(gatt, outbox)
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            val address = gatt?.device?.address ?: return
            // The MTU is stored whatever the status, and the new discovery comes back through
            // onServicesDiscovered.
            peers[address]?.mtu = mtu; logger("Central: mtu $address=$mtu")
            gatt.discoverServices()

        }

        // For acknowledged writes, bumping operationId stops the 5000 ms timeout that writePacket
        // posted from matching. The real result is posted after AckTimeoutMillis. Writes without
        // response never use this path; the 15 ms timer completes them.
        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            val address = gatt?.device?.address ?: return
            if (characteristic?.uuid != GattUuids.centralToPeripheralCharUuid) return

            val session = peers[address] ?: return
            if (!session.useWriteWithoutResponse) {
                session.operationId += 1L
                handler.postDelayed({ completeWrite(address, session.operationId, status != BluetoothGatt.GATT_SUCCESS) }, AckTimeoutMillis)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            val address = gatt?.device?.address ?: return
            val characteristic = descriptor?.characteristic ?: return
            if (characteristic.uuid != GattUuids.peripheralToCentralCharUuid) return

            // A completed notification descriptor write is the only place a session becomes ready;
            // the first send is delayed 50 ms.
            peers[address]?.ready = true
            logger("Central: notify on $address")
            handler.postDelayed({ val s = peers[address]; if (s != null) writePacket(address, s) }, 50)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            val address = gatt?.device?.address ?: return
            lastActivityMillis = SystemClock.elapsedRealtime()

            rxFrames += 1
            val value = characteristic?.value ?: return

            rxBytes += value.size.toLong(); handleFrame(address, value, localPeerId)
        }

        @Deprecated("Deprecated")
        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, value: ByteArray) {
            val address = gatt?.device?.address ?: return
            lastActivityMillis = SystemClock.elapsedRealtime()

            rxFrames += 1; rxBytes += value.size; handleFrame(address, value, localPeerId)
        }
    }

    @Suppress("DEPRECATION")
    private fun enableNotifications(gatt: BluetoothGatt, outbox: BluetoothGattCharacteristic) {
        gatt.setCharacteristicNotification(outbox, true)
        // If the descriptor is absent, no descriptor write happens, so onDescriptorWrite never
        // marks this session ready.
        val cccd = outbox.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")) ?: return
        // API 33 and later take the value in the call; older levels set it on the descriptor
        // first.
        if (Build.VERSION.SDK_INT >= 33) gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        else { cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE; gatt.writeDescriptor(cccd) }
    }

    /**
     * Reports the outcome to the send queue under its lock, and a true result folds the queue's
     * stats into the totals. After a success the next frame goes WriteIntervalMillis later, and
     * only if this session is still the one stored for the address. After a failure the next write
     * starts at once, and a drop is logged when the queue returned true.
     */
    private fun finishWrite(address: String, state: GattSession, success: Boolean) {
        val accepted = synchronized(state.sendQueue) { if (success) state.sendQueue.complete() else state.sendQueue.fail() }
        if (accepted) accumulateStats(state)
        if (success) handler.postDelayed({ if (peers[address] === state) writePacket(address, state) }, WriteIntervalMillis) else {
            if (accepted) { logger("Central dropped frame after retries $address"); writePacket(address, state) } else writePacket(address, state)
        }
    }

    @Suppress("DEPRECATION")
    private fun writePacket(address: String, state: GattSession) {
        // Returns quietly when the queue has no frame to start or the session has no inbox.
        val packet = state.sendQueue.beginSend() ?: return
        val characteristic = state.inbox ?: return

        val writeType = if (state.useWriteWithoutResponse) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        var accepted = false; var code: Int? = null; var error: String? = null

        try {
            // API 33 and later return a status code; older levels return a boolean.
            if (Build.VERSION.SDK_INT >= 33) { val r = state.gatt.writeCharacteristic(characteristic, packet, writeType); code = r; accepted = r == BluetoothGatt.GATT_SUCCESS }
            else { characteristic.writeType = writeType; characteristic.value = packet; accepted = state.gatt.writeCharacteristic(characteristic) }

        } catch (e: Exception) { error = e.javaClass.simpleName }

        if (!accepted) {
            lastError = "write start rejected" + (code?.let { " code=$it" } ?: "") + (error?.let { " threw=$it" } ?: "")
            // When a write cannot start, the queue decides whether this frame has used up its
            // attempts. If it has not, the frame is put back. In both cases writePacket runs again
            // 80 ms later if the session is unchanged.
            val failed = synchronized(state.sendQueue) { val final = state.sendQueue.dropAfterFailures(true); if (!final) state.sendQueue.requeueCurrent(); final }
            if (failed) { logger("Central dropped frame after retries $address") }
            handler.postDelayed({ if (peers[address] === state) writePacket(address, state) }, 80L)
            return
        }
        // Each write that starts gets a new operationId, and a posted completion only counts if
        // nothing has bumped the id since. Writes without response count as done after 15 ms.
        // Acknowledged writes count as failed after 5000 ms unless onCharacteristicWrite changes
        // the id first.
        state.operationId += 1L
        val opId = state.operationId

        if (state.useWriteWithoutResponse) handler.postDelayed({ completeWrite(address, opId, false) }, 15L)
        else handler.postDelayed({ completeWrite(address, opId, true) }, 5000L)
    }

    /**
     * A missing session or a changed operationId means this result belongs to an earlier write, so
     * it is ignored.
     */
    private fun completeWrite(address: String, expectedId: Long, failed: Boolean) {
        val state = peers[address] ?: return
        if (state.operationId != expectedId) return
        finishWrite(address, state, !failed)
    }

    private fun handleFrame(address: String, frame: ByteArray, localPeerId: ByteArray) {
        // Fragment means more chunks are awaited from this address; only a complete envelope
        // reaches packetSink, together with the local peer id.
        when (val r = reassembler.receiveChunk(address, frame)) {
            is ReassembledEnvelope.Fragment -> Unit
            is ReassembledEnvelope.InvalidFragment -> {logger("Drop invalid BLE frame from $address")}
            is ReassembledEnvelope.Delivery -> {packetSink(address, localPeerId, r.envelope)}
        }

    }

    @Synchronized
    private fun accumulateStats(session: GattSession) {
        val stats = session.sendQueue.stats()
        txFrames += stats.completed; txBytes += stats.completedBytes; retries += stats.preemptedFrames

    }
}
