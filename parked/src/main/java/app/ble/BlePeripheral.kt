/*
 * Runs a BLE GATT peripheral that publishes one primary service with a writable receive
 * characteristic and a notify characteristic, and pushes outgoing data to subscribed centrals as
 * notifications. startServer must run first: it opens the GATT server and submits the service, and
 * later calls do nothing without that server. enqueueNotification splits data into frames per peer
 * session and queues them, and deliverFrame sends one queued frame per call. Each send ends in
 * either a 5 s completion timeout or an 80 ms retry callback on the main handler. stop folds each
 * session's stats into the totals, clears the sessions and closes the server.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.renbero.delivery2.FragmentReassembler
import app.renbero.delivery2.MeshPacketSink
import app.renbero.shared.core.QueueClass
import app.renbero.ui.PeerEventHandler
import compat.NotifyCompat
import java.util.concurrent.ConcurrentHashMap

class BlePeripheral(
    context: Context,
    val callbacks: MeshPacketSink,
    val logger: PeerEventHandler
) {
    /**
     * Keeps the application context rather than the caller's, and uses it both for the Bluetooth
     * service lookup and for openGattServer.
     */
    val context = context.applicationContext
    val bluetoothManager = this.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    val bluetoothAdapter = bluetoothManager.adapter
    val mainHandler = Handler(Looper.getMainLooper())
    val packetBuffer = FragmentReassembler(capacity = 1)
    // Monotonic start time
    val startedAtMillis = SystemClock.elapsedRealtime()

    var gattServer: BluetoothGattServer? = null
    var advertiser: BluetoothLeAdvertiser? = null
    var advertising = false
    @Volatile
    var serviceReady = false
    @Volatile
    var enabled = false

    @Volatile
    var lastUpdateTime: Long = 0

    /**
     * These totals come only from accumulateStats, which stop calls for every session before
     * resetting its queue, so they lag behind live sessions.
     */
    @Volatile
    var queuedFrames = 0L
    @Volatile
    var sentFrames = 0L
    @Volatile
    var sentBytes = 0L
    @Volatile
    var droppedFrames = 0L
    @Volatile
    var retryCount = 0L

    @Volatile
    var lastError: String? = null

    // Writable characteristic for incoming frames
    val rxCharacteristic = BluetoothGattCharacteristic(
        GattUuids.writeCharUuid,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )

    // Frames are notified to subscribers here
    val txCharacteristic = BluetoothGattCharacteristic(
        GattUuids.notifyCharUuid,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ,
        BluetoothGattCharacteristic.PERMISSION_READ
    ).apply {
        // CCCD descriptor so the central can subscribe to notifications.
        addDescriptor(
            BluetoothGattDescriptor(
                GattUuids.cccdUuid,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
            )
        )
    }

    /**
     * Subscriber devices are matched case-insensitively, while peerStates is keyed by the address
     * exactly as the device reports it.
     */
    val subscribers = ConcurrentHashMap.newKeySet<BluetoothDevice>()
    val peerStates = ConcurrentHashMap<String, PeripheralSession>()

    @Volatile
    var lastPacket: ByteArray = ByteArray(0)
    val pendingWrites = ConcurrentHashMap<String, Any>()
    val advertiseCallback = AdvertiseStatusCallback(this)
    val gattCallback = GattServerCallback( this)

    /**
     * Returns how many subscribed target devices accepted the frames into their queue, not how
     * many notifications went out. It returns 0 when no server is open or no address matches a
     * current subscriber.
     */
    fun enqueueNotification(addresses: List<String>, data: ByteArray, policy: QueueClass): Int {
        val server = gattServer
            ?: return 0
        // Addresses are compared in upper case, so "aa:bb:cc:dd:ee:ff" in the list matches a
        // subscriber reporting "AA:BB:CC:DD:EE:FF".
        val targets = addresses.map { it.uppercase() }.toSet()
        var delivered = 0

        subscribers.forEach { device ->
            if (device.address.uppercase() !in targets) return@forEach
            // Creates a session the first time a subscriber is targeted; its mtu decides the
            // fragment size.
            val session = peerStates.getOrPut(device.address) { PeripheralSession(device) }
            val frames = try {
                BleFrameCodec.fragment(session.mtu, data)
            } catch (e: IllegalArgumentException) {
                logger("BLE notify frame split failed ${device.address}: ${e.message}")
                return@forEach
            }
            // A rejected enqueue skips only this device; the others are still processed, and the
            // queue depth is read under the queue's lock for the log line.
            val accepted = session.sendQueue.enqueue(frames, policy)
            if (!accepted) {
                lastError = "queue full"
                val depth = synchronized(session.sendQueue) {
                    session.sendQueue.queuedFrameCount()
                }
                logger("Peripheral queue full ${device.address} depth=$depth")
                return@forEach
            }
            // Counted before the send starts, so a frame whose notify start fails still counts
            // here.
            delivered++
            deliverFrame(device.address, session)
        }
        return delivered
    }

    /**
     * Takes at most one frame from the session queue and starts its notification. On API 33+,
     * success is judged by the returned status code; on older APIs, by the Boolean from the
     * deprecated call.
     */
    fun deliverFrame(address: String, session: PeripheralSession) {
        val frame = session.sendQueue.beginSend() ?: return
        val server = gattServer ?: return
        // lastPacket keeps a copy of the frame, not the array that is handed to the stack.
        val notifyFrame = frame.copyOf()
        lastPacket = notifyFrame
        var startCode: Int? = null
        var threwClass: String? = null
        val started = try {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val code = NotifyCompat.notifyChanged(
                    server, session.device, txCharacteristic, frame
                )
                startCode = code
                code == BluetoothStatusCodes.SUCCESS
            } else {
                // Older APIs read the payload from the characteristic itself, so the value must be
                // set before the call; false asks for a notification, not an indication.
                txCharacteristic.value = frame
                server.notifyCharacteristicChanged(session.device, txCharacteristic, false)
            }
        } catch (e: Exception) {
            // A thrown exception counts as a failed start, and only its class name is kept, e.g.
            // lastError "notify start rejected threw=SecurityException".
            threwClass = e::class.java.simpleName
            false
        }
        if (!started) {
            val codeSuffix = startCode?.toString()?.let { " code=$it" }.orEmpty()
            val throwSuffix = threwClass?.let { " threw=$it" }.orEmpty()
            lastError = "notify start rejected$codeSuffix$throwSuffix"
            // Under the queue lock, the frame is either dropped after repeated failures or put
            // back for another attempt, never both.
            val dropped = synchronized(session.sendQueue) {
                val dropped = session.sendQueue.dropAfterFailures(
                    isConnected = true
                )
                if (!dropped) session.sendQueue.requeueCurrent()
                dropped
            }
            if (dropped) {
                logger("Peripheral dropped frame after retries $address")
            }
            // Both outcomes of a failed start go on through onNotificationSent after 80 ms, with
            // no completion timeout posted.
            mainHandler.postDelayed({ onNotificationSent(address) }, 80L)
            return
        }
        // The captured id tells completeNotification which send this timeout belongs to, because
        // operationId advances with every later started send.
        session.operationId += 1L
        val operation = session.operationId
        mainHandler.postDelayed(
            { completeNotification(address, operation, false) },
            5000L
        )
    }

    /**
     * Synchronized so concurrent calls do not lose additions to the shared totals.
     */
    @Synchronized
    fun accumulateStats(session: PeripheralSession) {
        val stats = session.sendQueue.stats()
        queuedFrames += stats.accepted
        sentFrames += stats.completed
        sentBytes += stats.completedBytes
        droppedFrames += stats.failed
        retryCount += stats.preemptedFrames
    }

    /**
     * Sets enabled before any check, so it stays set even when startup fails. Returns false if the
     * adapter is missing or off, no advertiser exists, or the server cannot be opened.
     */
    fun startServer(enableAdvertising: Boolean): Boolean {
        enabled = enableAdvertising
        val adapter = bluetoothAdapter
        if (adapter == null || !adapter.isEnabled) { lastError = "adapter missing/disabled"
            logger("BT adapter missing/disabled"); return false }

        advertiser = adapter.bluetoothLeAdvertiser
        if (advertiser == null) { lastError = "advertiser unavailable"
            logger("BLE advertiser unavailable"); return false }
        // Reset here and not set by this method; a true return only means the service was
        // submitted.
        serviceReady = false

        // gattServer is assigned before the null check, so a failed open leaves it null and
        // enqueueNotification returns 0.
        val server = bluetoothManager.openGattServer(context, gattCallback)
        gattServer = server
        if (server == null) { lastError = "GATT server unavailable"
            logger("openGattServer failed"); return false }

        val service = BluetoothGattService(GattUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(rxCharacteristic)
        service.addCharacteristic(txCharacteristic)
        // Clearing first keeps a repeated startServer from adding the same service twice.
        server.clearServices()
        server.addService(service)
        logger("Peripheral: GATT server opening; waiting for service publication…")

        return true
    }

    fun stop() {
        try {
            if (advertising) advertiser?.stopAdvertising(advertiseCallback)
        } catch (_: Exception) {
        }
        advertising = false
        serviceReady = false
        subscribers.clear()
        // Stats are folded in before each queue is reset, otherwise that session's counts would be
        // lost.
        peerStates.values.forEach { accumulateStats(it); it.sendQueue.reset() }
        peerStates.clear()
        synchronized(packetBuffer) { packetBuffer.fragments.clear() }
        // Drops every pending 80 ms retry and 5 s timeout that deliverFrame posted, so none of
        // them runs after shutdown.
        mainHandler.removeCallbacksAndMessages(null)
        try { gattServer?.close() } catch (_: Exception) {}
        gattServer = null
        logger("Peripheral stopped")
    }

    /**
     * Returns the addresses in the case the devices report, not upper-cased.
     */
    fun getSubscriberAddresses(): List<String> = subscribers.map { it.address }

}
