/*
 * Runs this device as a BLE GATT peripheral. It opens a GATT server with one primary service and
 * advertises that service, with the local peer id as service data. Centrals write packet frames
 * into the inbox characteristic; those frames are reassembled per sender address and each complete
 * packet goes to onPacketWritten. Outgoing packets are split into frames sized to each
 * subscriber's MTU and queued in a per-address PeripheralSession. pump sends one frame as an
 * outbox notification and moves on when onNotificationSent or a timeout arrives. Counters from
 * discarded sessions are folded into running totals so health() reports figures that survive
 * disconnects.
 */
package app.renbero.mesh.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.renbero.mesh.ble.BleUuids.CLIENT_CONFIG
import app.renbero.mesh.ble.BleUuids.PACKET_INBOX
import app.renbero.mesh.ble.BleUuids.PACKET_OUTBOX
import app.renbero.mesh.ble.BleUuids.SERVICE
import app.renbero.shared.core.QueueClass

/**
 * Permission checks are suppressed for the whole class, so the Bluetooth calls below rely on the
 * caller already holding the runtime Bluetooth permissions.
 */
@SuppressLint("MissingPermission")
class BlePeripheral(
    context: Context,
    private val localPeerId: ByteArray,
    private val onPacketWritten: (fromAddress: String, bytes: ByteArray) -> Unit,
    private val onLog: (String) -> Unit
) {
    companion object {
        /**
         * How long pump waits for onNotificationSent before it fails the in-flight frame and moves
         * to the next one.
         */
        private const val OPERATION_TIMEOUT_MS = 5_000L
        /**
         * Delay before pump tries again after notifyCharacteristicChanged refused to start a
         * frame.
         */
        private const val RETRY_DELAY_MS = 80L
    }

    /**
     * Per-central state keyed by address in sessions. mtu starts at 23, the default ATT MTU, until
     * onMtuChanged reports the negotiated value. operationId is bumped whenever a frame starts or
     * finishes, so a timeout scheduled for an older frame can tell that its operation is already
     * over.
     */
    private data class PeripheralSession(
        val device: BluetoothDevice,
        var mtu: Int = 23,
        val sendQueue: BleSendQueue = BleSendQueue(),
        var operationId: Long = 0
    )

    private val appContext = context.applicationContext
    private val bluetoothManager =
        appContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val adapter: BluetoothAdapter? = bluetoothManager.adapter
    /**
     * Retry and timeout callbacks run on the main looper; stop removes all of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One reassembler shared by all centrals; each offer is keyed by the sender's address, so
     * frames from different devices are kept apart.
     */
    private val incomingFrames = BleFrameReassembler()

    private var gattServer: BluetoothGattServer? = null
    private var advertiser: BluetoothLeAdvertiser? = null
    /**
     * Set only from advertiseCallback, so it turns true after the stack confirms the start, not
     * when start() returns; stop checks it before calling stopAdvertising.
     */
    private var advertising = false

    /**
     * Accepts writes with or without response; both kinds reach onCharacteristicWriteRequest.
     */
    private val inboxChar = BluetoothGattCharacteristic(
        PACKET_INBOX,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )

    /**
     * Frames go out as notifications on this characteristic; reads return whatever value it
     * currently holds.
     */
    private val outboxChar = BluetoothGattCharacteristic(
        PACKET_OUTBOX,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ,
        BluetoothGattCharacteristic.PERMISSION_READ
    ).apply {
        // Client configuration descriptor; centrals subscribe or unsubscribe by writing it,
        // handled in onDescriptorWriteRequest.
        addDescriptor(
            BluetoothGattDescriptor(
                CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
            )
        )
    }

    /**
     * Devices that enabled notifications or indications; only these can receive packets from
     * notifySubscribers or notifyAddresses.
     */
    private val subscribers =
        java.util.concurrent.ConcurrentHashMap.newKeySet<BluetoothDevice>()
    private val sessions = java.util.concurrent.ConcurrentHashMap<String, PeripheralSession>()
    /**
     * Connections seen per address. It is never decremented, so every connection after the first
     * from the same address counts as a reconnect.
     */
    private val connectionCounts = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /**
     * Counters below may be written from binder callbacks and read from health(), hence volatile.
     */
    @Volatile private var reconnects = 0L
    @Volatile private var lastError: String? = null
    /**
     * Totals taken from sessions that were removed, added to live session stats in health().
     */
    @Volatile private var retiredCompleted = 0L
    @Volatile private var retiredFailed = 0L
    @Volatile private var retiredRejected = 0L
    @Volatile private var retiredPreempted = 0L

    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            advertising = true
            onLog("Advertising started")
        }

        override fun onStartFailure(errorCode: Int) {
            advertising = false
            lastError = "advertising code=$errorCode"
            onLog("Advertising failed code=$errorCode")
        }
    }

    /**
     * Checks the adapter, gets the advertiser, opens the server, adds the service and starts
     * advertising, in that order; any failed check sets lastError and returns false. true means
     * advertising was requested, and a later failure arrives only through onStartFailure.
     */
    fun start(): Boolean {
        val a = adapter
        if (a == null || !a.isEnabled) {
            lastError = "adapter missing/disabled"
            onLog("BT adapter missing/disabled")
            return false
        }

        advertiser = a.bluetoothLeAdvertiser
        if (advertiser == null) {
            lastError = "advertiser unavailable"
            onLog("BLE advertiser unavailable")
            return false
        }

        gattServer = bluetoothManager.openGattServer(appContext, serverCallback)
        if (gattServer == null) {
            lastError = "GATT server unavailable"
            onLog("openGattServer failed")
            return false
        }

        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(inboxChar)
        service.addCharacteristic(outboxChar)
        // Leaves the server with exactly this one service.
        gattServer!!.clearServices()
        gattServer!!.addService(service)

        // Timeout 0 keeps advertising until stopAdvertising; connectable lets centrals open the
        // GATT link that the inbox and outbox need.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
            .setConnectable(true)
            .setTimeout(0)
            .build()

        // Passed as the advertisement packet, so scanners filtering on the service UUID see it;
        // the device name is left out to keep within the small legacy advertising payload.
        val scanData = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .addServiceUuid(android.os.ParcelUuid(SERVICE))
            .build()

        // Passed as the scan response and carries a copy of localPeerId as service data under the
        // service UUID.
        val advData = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .addServiceData(
                android.os.ParcelUuid(SERVICE),
                localPeerId.copyOf()
            )
            .build()

        advertiser?.startAdvertising(settings, scanData, advData, advertiseCallback)
        onLog("Peripheral: GATT server up, advertising…")
        return true
    }

    /**
     * Stops advertising, retires every session so its counters stay in the totals, clears queues
     * and reassembly buffers, and removes pending retries and timeouts so none fires after the
     * server closes. Close errors are swallowed so teardown always finishes.
     */
    fun stop() {
        try {
            if (advertising) advertiser?.stopAdvertising(advertiseCallback)
        } catch (_: Exception) {
        }
        advertising = false
        subscribers.clear()
        sessions.values.forEach { session ->
            retire(session)
            session.sendQueue.clear()
        }
        sessions.clear()
        incomingFrames.clear()
        handler.removeCallbacksAndMessages(null)
        try {
            gattServer?.close()
        } catch (_: Exception) {
        }
        gattServer = null
        onLog("Peripheral stopped")
    }

    /**
     * Sends to every current subscriber; the result is the number of devices whose queue accepted
     * the packet.
     */
    fun notifySubscribers(
        packet: ByteArray,
        queueClass: QueueClass = QueueClass.TEXT
    ): Int {
        val addresses = subscribers.map { it.address }
        return notifyAddresses(addresses, packet, queueClass)
    }

    /**
     * Address matching ignores case: asking for "aa:bb:cc:dd:ee:ff" reaches a subscriber reporting
     * "AA:BB:CC:DD:EE:FF". Addresses that are not subscribed are skipped. Returns 0 before start
     * or after stop. The packet is split per device with that device's MTU, so one packet can
     * become a different number of frames per central.
     */
    fun notifyAddresses(
        addresses: Collection<String>,
        packet: ByteArray,
        queueClass: QueueClass = QueueClass.TEXT
    ): Int {
        if (gattServer == null) return 0
        val selected = addresses.map { it.uppercase() }.toSet()
        var enqueued = 0
        subscribers
            .filter { it.address.uppercase() in selected }
            .forEach { device ->
                val session = sessions.getOrPut(device.address) {
                    PeripheralSession(device)
                }
                // A split error skips only this device; the others still get the packet.
                val frames = try {
                    BleFrameCodec.split(packet, session.mtu)
                } catch (error: IllegalArgumentException) {
                    onLog("BLE notify frame split failed ${device.address}: ${error.message}")
                    return@forEach
                }
                // The result counts a device only if offerAll takes all of its frames; pump then
                // starts sending if the queue hands out a frame.
                if (session.sendQueue.offerAll(frames, queueClass)) {
                    enqueued++
                    pump(device.address, session)
                } else {
                    lastError = "queue full"
                    onLog("Peripheral queue full ${device.address} depth=${session.sendQueue.depth()}")
                }
            }
        return enqueued
    }

    fun subscriberAddresses(): List<String> = subscribers.map { it.address }

    fun subscriberCount(): Int = subscribers.size

    fun queuedFrameCount(): Int = sessions.values.sumOf { it.sendQueue.depth() }

    fun health(): BleRoleHealth {
        val stats = sessions.values.map { it.sendQueue.stats() }
        val mtus = sessions.values.map { it.mtu }
        return BleRoleHealth(
            activeLinks = sessions.size,
            readyLinks = subscribers.size,
            queuedFrames = stats.sumOf { it.depth },
            completedOperations = retiredCompleted + stats.sumOf { it.completed },
            failedOperations = retiredFailed + stats.sumOf { it.failed },
            rejectedFull = retiredRejected + stats.sumOf { it.rejectedFull },
            preemptedFrames = retiredPreempted + stats.sumOf { it.preemptedFrames },
            reconnects = reconnects,
            minMtu = mtus.minOrNull(),
            maxMtu = mtus.maxOrNull(),
            lastError = lastError
        )
    }

    private val serverCallback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // merge stores and returns the new count, so the first connection gives 1 and
                    // a second from the same address gives 2, which counts as a reconnect.
                    val total = connectionCounts.merge(device.address, 1) { a, b -> a + b } ?: 1
                    if (total > 1) reconnects++
                    sessions.putIfAbsent(device.address, PeripheralSession(device))
                    onLog("Central connected to us ${device.address}")
                }
                // Drops the subscription and session and folds the session's counters into the
                // retired totals before its queue is cleared.
                BluetoothProfile.STATE_DISCONNECTED -> {
                    subscribers.remove(device)
                    sessions.remove(device.address)?.let { session ->
                        retire(session)
                        session.sendQueue.clear()
                    }
                    onLog("Peripheral link lost ${device.address}")
                }
            }
        }

        // Can arrive before a session exists, so one is created. Frames already queued keep their
        // old size; only packets split later use the new MTU.
        override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
            sessions.getOrPut(device.address) { PeripheralSession(device) }.mtu = mtu
            onLog("Peripheral MTU $mtu on ${device.address}")
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            when (characteristic.uuid) {
                PACKET_INBOX -> {
                    val bytes = value ?: ByteArray(0)
                    // The write is acknowledged with the same offset and value before reassembly,
                    // so the central gets success even when the frame is later dropped as invalid.
                    if (responseNeeded) {
                        gattServer?.sendResponse(
                            device,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            offset,
                            value
                        )
                    }
                    // Empty writes are acknowledged but never reach the reassembler.
                    if (bytes.isEmpty()) return
                    // Packet means this write completed a packet; Incomplete waits for more frames
                    // from the same address; Invalid is logged and dropped.
                    when (val ingress = incomingFrames.offer(device.address, bytes)) {
                        is BleFrameIngress.Packet -> {
                            onPacketWritten(device.address, ingress.bytes)
                        }
                        BleFrameIngress.Incomplete -> Unit
                        BleFrameIngress.Invalid -> {
                            onLog("Drop invalid BLE frame from ${device.address}")
                        }
                    }
                }
                else -> {
                    // Writes to any other characteristic are refused when the central asks for a
                    // response.
                    if (responseNeeded) {
                        gattServer?.sendResponse(
                            device,
                            requestId,
                            BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED,
                            0,
                            null
                        )
                    }
                }
            }
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            // Either the notification or the indication value subscribes the device; any other
            // value, including null or the disable value, unsubscribes it.
            if (descriptor.uuid == CLIENT_CONFIG) {
                val enabledNotify =
                    value != null &&
                        (
                            value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ||
                                value.contentEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                            )
                if (enabledNotify) {
                    subscribers.add(device)
                    sessions.putIfAbsent(device.address, PeripheralSession(device))
                    onLog("Notify subscribed ${device.address}")
                } else {
                    subscribers.remove(device)
                }
                if (responseNeeded) {
                    // The response echoes the written value.
                    gattServer?.sendResponse(
                        device,
                        requestId,
                        BluetoothGatt.GATT_SUCCESS,
                        0,
                        value
                    )
                }
            } else if (responseNeeded) {
                gattServer?.sendResponse(
                    device,
                    requestId,
                    BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED,
                    0,
                    null
                )
            }
        }

        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Returns the characteristic's stored value, which only the pre-33 path in pump sets,
            // so on newer platforms a read may return an empty array.
            if (characteristic.uuid == PACKET_OUTBOX) {
                val value = characteristic.value ?: ByteArray(0)
                gattServer?.sendResponse(
                    device,
                    requestId,
                    BluetoothGatt.GATT_SUCCESS,
                    offset,
                    value
                )
            } else {
                gattServer?.sendResponse(
                    device,
                    requestId,
                    BluetoothGatt.GATT_FAILURE,
                    0,
                    null
                )
            }
        }

        // Bumping operationId first makes the pending timeout for this frame see a mismatch and do
        // nothing. The frame is completed, failed on a non-success status, and the next one is
        // started.
        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            val session = sessions[device.address] ?: return
            session.operationId++
            session.sendQueue.complete(success = status == BluetoothGatt.GATT_SUCCESS)
            if (status != BluetoothGatt.GATT_SUCCESS) {
                lastError = "notify status=$status"
                onLog("Peripheral notify failed ${device.address} status=$status")
            }
            pump(device.address, session)
        }
    }

    /**
     * Sends at most one frame. Nothing happens when the queue has no frame to start or the server
     * is closed.
     */
    private fun pump(address: String, session: PeripheralSession) {
        val frame = session.sendQueue.nextToStart() ?: return
        val server = gattServer ?: return
        val started = try {
            // From API 33 the frame is passed directly and the call returns a status code; older
            // APIs send the characteristic's stored value and return a boolean.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                server.notifyCharacteristicChanged(
                    session.device,
                    outboxChar,
                    false,
                    frame
                ) == BluetoothGatt.GATT_SUCCESS
            } else {
                // The older call notifies with the stored value, so the frame must be set on the
                // shared characteristic first.
                @Suppress("DEPRECATION")
                outboxChar.value = frame
                @Suppress("DEPRECATION")
                server.notifyCharacteristicChanged(
                    session.device,
                    outboxChar,
                    false
                )
            }
        } catch (_: Exception) {
            false
        }
        // A refused start is retried after RETRY_DELAY_MS. markStartRejected returns true once the
        // queue gives up on the frame, which is only logged. The retry looks the session up again
        // by address, so it stops once the session is removed.
        if (!started) {
            lastError = "notify start rejected"
            if (session.sendQueue.markStartRejected()) {
                onLog("Peripheral dropped frame after retries $address")
            }
            handler.postDelayed({
                sessions[address]?.let { pump(address, it) }
            }, RETRY_DELAY_MS)
            return
        }
        // If markStarted refuses, no timeout is scheduled for this frame.
        if (!session.sendQueue.markStarted()) return
        // The id of this send is captured so the timeout below acts only if nothing has finished
        // it since.
        val operation = ++session.operationId
        // Fail the in-flight frame if no onNotificationSent arrives for this operation in time.
        handler.postDelayed({
            // The session is fetched again because the one passed in may have been replaced or
            // removed by a disconnect.
            val current = sessions[address]
            if (
                current != null &&
                current.operationId == operation &&
                current.sendQueue.hasInFlight()
            ) {
                // Bumped before completing so the timed-out operation cannot be finished a second
                // time.
                current.operationId++
                current.sendQueue.complete(success = false)
                lastError = "notify timeout"
                onLog("Peripheral notify timeout $address")
                pump(address, current)
            }
        }, OPERATION_TIMEOUT_MS)
    }

    /**
     * Synchronized because += on a volatile field is not atomic, and retire runs from both stop
     * and disconnect callbacks.
     */
    @Synchronized
    private fun retire(session: PeripheralSession) {
        val stats = session.sendQueue.stats()
        retiredCompleted += stats.completed
        retiredFailed += stats.failed
        retiredRejected += stats.rejectedFull
        retiredPreempted += stats.preemptedFrames
    }

}
