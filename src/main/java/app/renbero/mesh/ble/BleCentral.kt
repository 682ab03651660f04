/*
 * Runs the scanning and connecting side of a BLE mesh link. Advertisers of the service UUID are
 * reported to onScanPeer and, when there is room, opened as GATT connections, each tracked as a
 * GattSession keyed by device address. A session goes through an MTU request, service discovery
 * and enabling of outbox notifications before it is marked ready and reported through onLink.
 * Outbox notifications pass through a shared reassembler, and whole packets go to onPacketNotify.
 * Outgoing packets are split into frames by session MTU and written to the inbox one at a time by
 * pump, which is driven by write callbacks and by retries and timeouts posted to the main-thread
 * handler.
 */
package app.renbero.mesh.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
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
import app.renbero.shared.core.QueueClass
import java.util.concurrent.ConcurrentHashMap

/**
 * BLE central: scans for peers advertising the service, connects over GATT,
 * receives packets from the outbox notifications and writes framed packets to the inbox.
 */
@SuppressLint("MissingPermission") // SCAN/CONNECT
class BleCentral(
    context: Context,
    private val localPeerId: ByteArray,
    private val onScanPeer: (ScannedPeer) -> Unit,
    private val onPacketNotify: (sourceId: String, peerHint: ByteArray?, packet: ByteArray) -> Unit,
    private val onLink: (sourceId: String, peerId: ByteArray?, ready: Boolean) -> Unit,
    private val onLog: (String) -> Unit,
) {
    private val appContext = context.applicationContext
    private val bluetoothManager =
        appContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val adapter: BluetoothAdapter? = bluetoothManager.adapter
    /**
     * Main-looper handler that carries the write retries and write timeouts; stop() removes every
     * pending one.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Per-connection state. mtu starts at 23, the default BLE ATT MTU, until onMtuChanged replaces
     * it. operationId goes up on each write start, write callback and timeout, so a posted timeout
     * can tell whether its write is still the current one.
     */
    private data class GattSession(
        val gatt: BluetoothGatt,
        var peerId: ByteArray?,
        var inbox: BluetoothGattCharacteristic? = null,
        var outbox: BluetoothGattCharacteristic? = null,
        var ready: Boolean = false,
        var mtu: Int = 23,
        val sendQueue: BleSendQueue = BleSendQueue(),
        var operationId: Long = 0,
    )

    /**
     * One reassembler shared by all peers; offer is given the address, so partial frames from
     * different peers are kept apart.
     */
    private val incomingFrames = BleFrameReassembler()
    /**
     * An entry is added as soon as connectGatt returns and removed on disconnect or in stop(), so
     * a session may exist before it is connected or ready.
     */
    private val sessions = ConcurrentHashMap<String, GattSession>()
    /**
     * Holds an address from just before connectGatt until the first state-change callback, so
     * repeated scan hits of one device start only one connection.
     */
    private val connecting = ConcurrentHashMap.newKeySet<String>()
    /**
     * Counts successful connections per address for the object's whole life and is not cleared by
     * stop(); every count above 1 adds to reconnects.
     */
    private val connectionCounts = ConcurrentHashMap<String, Int>()
    @Volatile private var reconnects = 0L
    /**
     * Totals carried over from closed sessions; only retire() adds to them, so health() keeps
     * counting across reconnects.
     */
    @Volatile private var retiredCompleted = 0L
    @Volatile private var retiredFailed = 0L
    @Volatile private var retiredRejected = 0L
    @Volatile private var retiredPreempted = 0L
    @Volatile private var lastError: String? = null

    private var scanner: BluetoothLeScanner? = null
    private var scanning = false

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val sd = result.scanRecord?.getServiceData(ParcelUuid(BleUuids.SERVICE))
            // Only service data of at least 8 bytes yields a peer id, made of its first 8 bytes.
            // For example, 12 bytes give an 8-byte hint and 5 bytes give null.
            val peer = sd?.takeIf { it.size >= 8 }?.copyOf(8).also { if (it == null) lastError = "queue full" }
            peer?.let { onScanPeer(ScannedPeer(result.device.address, it, result.rssi, result.device)) }
            // Runs even when peer is null, so a device without a usable id can still be connected,
            // with an unknown peerId.
            maybeConnect(result, peer)
        }

        override fun onScanFailed(errorCode: Int) {
            // Clearing the flag keeps stop() from calling stopScan on a scan that never started.
            scanning = false
            lastError = "scan code=$errorCode"
            onLog("Scan failed code=$errorCode")
        }
    }

    fun startScan(powerSaver: Boolean = false): Boolean {
        val a = adapter
        if (a == null || !a.isEnabled) {
            lastError = "adapter missing/disabled"
            onLog("BT adapter missing/disabled"); return false
        }
        // Kept in a field so stop() can stop the same scanner.
        scanner = a.bluetoothLeScanner
        val s = scanner
        if (s == null) {
            lastError = "scanner unavailable"
            onLog("BLE scanner unavailable"); return false
        }
        // ALL_MATCHES reports every matching advertisement, so onScanPeer fires repeatedly for one
        // device; maybeConnect filters out the repeats.
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(BleUuids.SERVICE)).build()
        val mode = scanModeFor(powerSaver)
        val settings = ScanSettings.Builder()
            .setScanMode(mode)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .build()
        // A scan failure arrives later through onScanFailed, so a true result only means the scan
        // was requested.
        s.startScan(listOf(filter), settings, scanCallback)
        scanning = true
        onLog("Central: scanning (${if (powerSaver) "saver" else "balanced"})…")
        return true
    }

    fun stop() {
        try {
            // Any exception is swallowed so that the session teardown below always runs.
            if (scanning) scanner?.stopScan(scanCallback)
        } catch (_: Exception) {}
        scanning = false
        // Each session is retired before its queue is cleared, so its counters still reach the
        // retired totals.
        sessions.values.forEach { session ->
            retire(session)
            session.sendQueue.clear()
            try { session.gatt.close() } catch (_: Exception) {}
        }
        sessions.clear()
        connecting.clear()
        incomingFrames.clear()
        // Drops pending pump retries and write timeouts so that none fires after teardown.
        handler.removeCallbacksAndMessages(null)
        onLog("Central stopped")
    }

    private fun maybeConnect(result: ScanResult, peerHint: ByteArray?) {
        val addr = result.device.address
        // Skips the device's own advertisement when the hint equals the local id.
        if (peerHint != null && peerHint.contentEquals(localPeerId)) return

        if (sessions.containsKey(addr) || connecting.contains(addr)) return
        // Caps sessions plus pending connections at 4. For example, 3 sessions and 1 pending
        // connection block any new address.
        if (sessions.size + connecting.size >= 4) return
        connecting.add(addr)

        onLog("Connecting to $addr peer=${peerHint?.toHexShort() ?: "unknown"}")
        // autoConnect is false and the LE transport is forced; results arrive in gattCallback.
        val gatt = result.device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        if (gatt == null) {
            connecting.remove(addr); onLog("connectGatt null for $addr"); return
        }
        // The session is created right away so later callbacks can find it by address; the hint is
        // copied so the caller's array is not shared.
        sessions[addr] = GattSession(gatt = gatt, peerId = peerHint?.copyOf())
    }

    private fun handleIncoming(addr: String, peerId: ByteArray?, value: ByteArray) {
        // offer returns Packet once a packet is complete, Incomplete while it waits for more
        // frames, and Invalid for a frame that is dropped.
        when (val ingress = incomingFrames.offer(addr, value)) {
            is BleFrameIngress.Packet -> onPacketNotify(addr, peerId, ingress.bytes)
            BleFrameIngress.Incomplete -> Unit
            BleFrameIngress.Invalid -> onLog("Drop invalid BLE frame from $addr")
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val addr = gatt.device.address
            // Any state change ends the pending state, whether the connection succeeded or failed.
            connecting.remove(addr)
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // merge adds 1 and returns the new count: the first connection gives 1, and the
                // second gives 2, which counts a reconnect.
                val generation = connectionCounts.merge(addr, 1, Int::plus) ?: 1
                if (generation > 1) reconnects += 1
                onLog("GATT connected $addr, discovering…")
                // Setup is chained: discovery starts in onMtuChanged, notifications are enabled in
                // onServicesDiscovered, and readiness is set in onDescriptorWrite.
                gatt.requestMtu(517)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The session is removed from the map first so that pending retries and timeouts
                // find nothing; peerId is read before onLink reports the link as down.
                val session = sessions.remove(addr)
                session?.let(::retire)
                session?.sendQueue?.clear()
                val peerId = session?.peerId
                try { gatt.close() } catch (_: Exception) {}
                onLink(addr, peerId, false)
                if (status != BluetoothGatt.GATT_SUCCESS) lastError = "disconnect status=$status"
                onLog("GATT disconnected $addr status=$status")
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // A failed negotiation falls back to 23, and discovery continues either way.
            sessions[gatt.device.address]?.mtu = if (status == BluetoothGatt.GATT_SUCCESS) mtu else 23
            if (status != BluetoothGatt.GATT_SUCCESS) lastError = "MTU status=$status"
            onLog("MTU $mtu on ${gatt.device.address} status=$status")
            gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val addr = gatt.device.address
            if (status != BluetoothGatt.GATT_SUCCESS) {
                lastError = "service discovery status=$status"
                onLog("Service discovery failed $addr status=$status"); return
            }
            val svc = gatt.getService(BleUuids.SERVICE) ?: run {
                lastError = "service missing"
                onLog("RenbeRo service missing on $addr"); return
            }
            val inbox = svc.getCharacteristic(BleUuids.PACKET_INBOX)
            val outbox = svc.getCharacteristic(BleUuids.PACKET_OUTBOX)
            // Returns without a session, for example after stop() has cleared the map during
            // discovery.
            val session = sessions[addr] ?: return
            session.inbox = inbox
            session.outbox = outbox
            if (outbox != null) {
                gatt.setCharacteristicNotification(outbox, true)
                // Readiness waits for the CCCD write result in onDescriptorWrite.
                val cccd = outbox.getDescriptor(BleUuids.CLIENT_CONFIG)
                if (cccd != null) {
                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt.writeDescriptor(cccd)
                } else {
                    // Without a CCCD the link is ready as soon as the inbox exists.
                    session.ready = inbox != null
                    onLink(addr, session.peerId, session.ready)
                }
            } else {
                // Without an outbox nothing can be received, but the link is still ready for
                // sending if the inbox exists.
                session.ready = inbox != null
                onLink(addr, session.peerId, session.ready)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val addr = gatt.device.address
            val session = sessions[addr] ?: return
            // Ready needs both a successful descriptor write and an inbox. The descriptor is not
            // checked because the CCCD is the only one written.
            session.ready = status == BluetoothGatt.GATT_SUCCESS && session.inbox != null
            if (!session.ready) lastError = "descriptor status=$status"
            onLink(addr, session.peerId, session.ready)
            onLog("Link ready=${session.ready} $addr")
        }

        // Callback used before API 33, where the value is read from the characteristic itself.
        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (characteristic.uuid == BleUuids.PACKET_OUTBOX) {
                characteristic.value?.let {
                    handleIncoming(gatt.device.address, sessions[gatt.device.address]?.peerId, it)
                }
            }
        }

        // Callback from API 33 on, where the value is passed in.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            if (characteristic.uuid == BleUuids.PACKET_OUTBOX) {
                handleIncoming(gatt.device.address, sessions[gatt.device.address]?.peerId, value)
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            // Only inbox writes move the send queue forward.
            if (c.uuid != BleUuids.PACKET_INBOX) return
            val addr = gatt.device.address
            val session = sessions[addr] ?: return
            // Bumping the id makes the pending timeout for this write do nothing.
            session.operationId += 1
            // Settles the in-flight frame, then pump starts the next frame, which keeps exactly
            // one write per session outstanding.
            session.sendQueue.complete(status == BluetoothGatt.GATT_SUCCESS)
            if (status != BluetoothGatt.GATT_SUCCESS) {
                lastError = "write status=$status"
                onLog("Central write failed $addr status=$status")
            }
            pump(addr, session)
        }
    }

    fun connectedCount(): Int = sessions.values.count { it.ready }

    /**
     * Returns the number of peers the packet was queued to.
     */
    fun writeToAll(packet: ByteArray, queueClass: QueueClass = QueueClass.TEXT): Int {
        return writeToAddresses(readyAddresses(), packet, queueClass)
    }

    /**
     * Counts addresses whose queue accepted the frames, not frames. For example, 3 addresses with
     * one not ready and one full return 1.
     */
    fun writeToAddresses(addresses: Collection<String>, packet: ByteArray, queueClass: QueueClass = QueueClass.TEXT): Int {
        var queued = 0
        addresses.forEach { addr ->
            val session = sessions[addr] ?: return@forEach
            if (!session.ready || session.inbox == null) return@forEach
            val frames = try {
                // Frame count depends on each session's MTU, so one packet can split differently
                // per peer; a split error skips only that peer.
                BleFrameCodec.split(packet, session.mtu)
            } catch (error: IllegalArgumentException) {
                onLog("BLE frame split failed $addr: ${error.message}")
                return@forEach
            }
            if (session.sendQueue.offerAll(frames, queueClass)) {
                queued += 1
                // pump returns at once when nextToStart yields null.
                pump(addr, session)
            } else {
                onLog("Central queue full $addr depth=${session.sendQueue.depth()}")
            }
        }
        return queued
    }

    fun readyAddresses(): List<String> =
        sessions.filterValues { it.ready && it.inbox != null }.keys.toList()

    /**
     * Picks the first ready session with a matching peerId and always uses the default TEXT class.
     */
    fun writeToPeer(peerId: ByteArray, packet: ByteArray): Boolean =
        sessions.entries.firstOrNull { (_, session) ->
            session.peerId?.contentEquals(peerId) == true && session.ready
        }?.let { (address, _) -> writeToAddresses(listOf(address), packet) > 0 } == true

    /**
     * Writes can preserve order, but Android requires the next write to start
     * only after the previous write callback. Keep one bounded queue per peer
     * and pump the next frame from onCharacteristicWrite instead of sleeping.
     */
    private fun pump(addr: String, session: GattSession) {
        // A null frame ends the pumping until the next write callback or offer.
        val frame = session.sendQueue.nextToStart() ?: return
        val inbox = session.inbox ?: return
        val started = try {
            // From API 33 the write returns a status code; before that it returns a Boolean.
            if (Build.VERSION.SDK_INT >= 33) {
                session.gatt.writeCharacteristic(inbox, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
                    BluetoothGatt.GATT_SUCCESS
            } else {
                @Suppress("DEPRECATION")
                inbox.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                inbox.value = frame
                @Suppress("DEPRECATION")
                session.gatt.writeCharacteristic(inbox)
            }
        } catch (_: Exception) { false }
        // A rejected start is recorded by markStartRejected, and a drop is logged when it returns
        // true. The retry after 80 ms looks the session up again, so retries stop once the session
        // is gone.
        if (!started) {
            lastError = "write start rejected"
            if (session.sendQueue.markStartRejected()) onLog("Central dropped frame after retries $addr")
            handler.postDelayed({ sessions[addr]?.let { pump(addr, it) } }, RETRY_DELAY_MS)
            return
        }
        // The timeout is armed only when markStarted returns true, and it captures the operationId
        // current at this start.
        if (session.sendQueue.markStarted()) {
            session.operationId += 1
            val operationId = session.operationId
            handler.postDelayed({
                sessions[addr]?.let { current ->
                    if (current.operationId == operationId && current.sendQueue.hasInFlight()) {
                        current.operationId += 1
                        current.sendQueue.complete(false)
                        lastError = "write timeout"
                        onLog("Central write timeout $addr")
                        pump(addr, current)
                    }
                }
            }, OPERATION_TIMEOUT_MS)
        }
    }

    /**
     * Total frames waiting across all live sessions.
     */
    fun queuedFrameCount(): Int = sessions.values.sumOf { it.sendQueue.depth() }

    /**
     * Adds live queue stats to the retired totals; minMtu and maxMtu are null when there are no
     * sessions.
     */
    fun health(): BleRoleHealth {
        val stats = sessions.values.map { it.sendQueue.stats() }
        val sessionMtus = sessions.values.map { it.mtu }
        return BleRoleHealth(
            activeLinks = sessions.size,
            readyLinks = sessions.values.count { it.ready },
            queuedFrames = stats.sumOf { it.depth },
            completedOperations = retiredCompleted + stats.sumOf { it.completed },
            failedOperations = retiredFailed + stats.sumOf { it.failed },
            rejectedFull = retiredRejected + stats.sumOf { it.rejectedFull },
            preemptedFrames = retiredPreempted + stats.sumOf { it.preemptedFrames },
            reconnects = reconnects,
            minMtu = sessionMtus.minOrNull(),
            maxMtu = sessionMtus.maxOrNull(),
            lastError = lastError,
        )
    }

    /**
     * Synchronized because += on the volatile counters is not atomic, and stop() and disconnect
     * callbacks can both retire sessions.
     */
    @Synchronized
    private fun retire(session: GattSession) {
        val stats = session.sendQueue.stats()
        retiredCompleted += stats.completed
        retiredFailed += stats.failed
        retiredRejected += stats.rejectedFull
        retiredPreempted += stats.preemptedFrames
    }

    /**
     * Hex of the first 4 bytes, giving 8 characters, for log lines.
     */
    private fun ByteArray.toHexShort() = joinToString("") { "%02x".format(it) }.take(8)

    companion object {
        fun scanModeFor(powerSaver: Boolean): Int {
            return if (powerSaver) ScanSettings.SCAN_MODE_LOW_POWER else ScanSettings.SCAN_MODE_BALANCED
        }

        // Time after which a started write with no callback counts as failed.
        private const val OPERATION_TIMEOUT_MS = 5_000L
        private const val RETRY_DELAY_MS = 80L
    }
}
