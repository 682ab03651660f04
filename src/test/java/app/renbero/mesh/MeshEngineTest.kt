package app.renbero.mesh

import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import app.renbero.mesh.ble.BleFrameIngress
import app.renbero.mesh.ble.BleFrameReassembler
import app.renbero.mesh.ble.BleUuids
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.PacketType
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.TrustRequestDirection
import app.renbero.stubs.AndroidKeyStoreStub
import app.renbero.stubs.BleRadioStub
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs under Robolectric with BleRadioStub in place of the BLE radio, so GATT traffic is recorded
 * and not sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [BleRadioStub::class, BleRadioStub.Client::class])
class MeshEngineTest {
    /**
     * Every phone made here is disposed after each test, so no engine or event collector lives on
     * into the next test.
     */
    private val phones = mutableListOf<TestPhone>()

    private fun phone(name: String, address: String) = TestPhone(name, address).also { phones += it }

    @Before
    fun setUp() {
        // The keystore stub is installed before any phone opens its identity keys.
        AndroidKeyStoreStub.install()
        // switchOn also clears the stub's recorded traffic and the carried count, so each test
        // starts with no pending notes.
        TestRadio.switchOn()
    }

    @After
    fun tearDown() {
        phones.forEach { it.dispose() }
    }

    @Test
    fun startAdvertisesScansAndOpensGattThenStopReleasesThem() {
        val alice = phone("alice", "AA:00:00:00:00:01")
        val adapter = testApplication().getSystemService(BluetoothManager::class.java)!!.adapter

        alice.start()
        assertTrue(alice.engine.running.value)
        // One advertisement request and one active scan show that a single start brought up both
        // roles.
        assertEquals(1, shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount)
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).activeScans.size)
        assertFalse(alice.server!!.isClosed)

        // The server is kept here because stop() sets alice.server to null.
        val server = alice.server!!
        alice.stop()
        assertFalse(alice.engine.running.value)
        assertTrue(server.isClosed)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())

        // With Bluetooth off neither role comes up and the engine stays stopped.
        shadowOf(adapter).setEnabled(false)
        // This calls the engine directly because there is no new GATT server to capture with
        // Bluetooth off.
        alice.engine.start()
        assertFalse(alice.engine.running.value)
    }

    @Test
    fun packetFromALinkIsTakenInOnceDeliveredAndRelayedWithOneHopLess() {
        val alice = phone("alice", "AA:00:00:00:00:01")
        alice.start()
        // Carol listens to alice's notifications; bob writes a public message into alice's inbox.
        val carol = "AA:00:00:00:00:03"
        // Enabling notifications on the outbox's client-config descriptor makes carol a
        // subscriber, so she is sent relayed packets.
        alice.server!!.gattServerCallback.onDescriptorWriteRequest(
            TestRadio.device(carol), 1,
            alice.server!!.service(BleUuids.SERVICE)
                .getCharacteristic(BleUuids.PACKET_OUTBOX)
                .getDescriptor(BleUuids.CLIENT_CONFIG),
            false, false, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
        )
        // Peer ids are 8 bytes throughout these tests.
        val bobId = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        val wire = BinaryProtocol.encode(
            RenbeRoPacket(
                type = PacketType.MESSAGE,
                ttl = 3,
                timestampMs = System.currentTimeMillis(),
                senderId = bobId,
                payload = "hello mesh".encodeToByteArray(),
            ),
        )

        // The frames arrive from bob's address (…02), which the Relayed event must report as the
        // source link.
        TestRadio.write("AA:00:00:00:00:02", alice, wire)
        // Only the relay is awaited; the delivered message is expected to be recorded by the time
        // it happens.
        assertTrue(TestRadio.run(phones) { alice.events.any { it is MeshEvent.Relayed } })
        val rx = alice.events.filterIsInstance<MeshEvent.RxMessage>().single()
        assertEquals(bobId.toHex(), rx.fromHex)
        assertEquals("hello mesh", rx.text)
        // Delivery reports the TTL as received (3); only the relayed copy loses a hop.
        assertEquals(3, rx.ttl)
        val relayed = alice.events.filterIsInstance<MeshEvent.Relayed>().single()
        // The relayed copy has TTL 3 - 1 = 2 and names bob's link as its source.
        assertEquals(MeshEvent.Relayed("MESSAGE", 2, 1, "AA:00:00:00:00:02"), relayed)
        // What carol was sent is the same message one hop shorter.
        val frames = BleFrameReassembler()
        // single() also fails if carol was sent the message twice.
        val toCarol = BleRadioStub.sent.filter { it.device.address == carol }.mapNotNull {
            (frames.offer(carol, it.value) as? BleFrameIngress.Packet)?.let { p -> BinaryProtocol.decode(p.bytes) }
        }.single { it.type == PacketType.MESSAGE }
        assertEquals(2, toCarol.ttl)
        assertEquals("hello mesh", toCarol.payload.decodeToString())

        // The same packet again is a duplicate: neither delivered nor relayed a second time.
        TestRadio.write("AA:00:00:00:00:02", alice, wire)
        // Nothing is awaited here: 600 ms only gives a second delivery or relay time to show up,
        // so the result is ignored.
        TestRadio.run(phones, timeoutMs = 600)
        assertEquals(1, alice.events.count { it is MeshEvent.RxMessage })
        assertEquals(1, alice.events.count { it is MeshEvent.Relayed })
    }

    @Test
    fun scannedPeerIsConnectedAsGattCentralAndCarriesPacketsBothWays() {
        val alice = phone("alice", "AA:00:00:00:00:01")
        alice.start()
        val adapter = testApplication().getSystemService(BluetoothManager::class.java)!!.adapter
        val bobId = byteArrayOf(8, 7, 6, 5, 4, 3, 2, 1)
        val bob = TestRadio.device("AA:00:00:00:00:02")
        // Bob's advertisement: the mesh service UUID with his 8-byte peer id as service data.
        val uuid = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .putLong(BleUuids.SERVICE.leastSignificantBits).putLong(BleUuids.SERVICE.mostSignificantBits).array()
        // The length byte 25 counts the 0x21 type byte, the 16 UUID bytes and the 8 id bytes. The
        // UUID is little-endian with the low half first, which is how BLE lays out 128-bit UUIDs.
        val advertisement = byteArrayOf(25, 0x21) + uuid + bobId
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(1, ScanResult(bob, ScanRecord.parseFromBytes(advertisement), -40, 0L))
        // The scan alone adds bob to peers with the result's RSSI (-40), before any connection
        // exists.
        assertTrue(alice.engine.peers.value.any { it.peerId.contentEquals(bobId) && it.rssi == -40 })

        // Alice connected to bob's GATT server; it offers the mesh service and the link comes up.
        val gatt = shadowOf(bob).bluetoothGatts.single()
        // Bob's server side is built by hand: a writable inbox, and a notifying outbox whose
        // client-config descriptor the central can enable.
        val service = BluetoothGattService(BleUuids.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val inbox = BluetoothGattCharacteristic(BleUuids.PACKET_INBOX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val outbox = BluetoothGattCharacteristic(BleUuids.PACKET_OUTBOX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        outbox.addDescriptor(BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(inbox); service.addCharacteristic(outbox)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).notifyConnection(bob.address)
        // Both conditions are awaited because the sync request below is looked for only in what
        // has already been written.
        assertTrue(TestRadio.run(phones) { alice.engine.hasReadyBleRoute(bobId) && BleRadioStub.written.isNotEmpty() })
        assertTrue(alice.engine.peers.value.single { it.peerId.contentEquals(bobId) }.connected)

        // Alice's first words on the new link are written into bob's inbox: a sync request to him.
        val frames = BleFrameReassembler()
        val written = BleRadioStub.written.mapNotNull {
            (frames.offer(bob.address, it.value) as? BleFrameIngress.Packet)?.let { p -> BinaryProtocol.decode(p.bytes) }
        }.first { it.type == PacketType.REQUEST_SYNC }
        assertArrayEquals(bobId, written.recipientId)

        // Bob's notification carries a public message back to alice.
        val message = RenbeRoPacket(
            type = PacketType.MESSAGE, ttl = 0, timestampMs = System.currentTimeMillis(), senderId = bobId,
            payload = "over gatt".encodeToByteArray(),
        )
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, outbox, BinaryProtocol.encode(message))
        assertTrue(TestRadio.run(phones) { alice.events.any { it is MeshEvent.RxMessage && it.text == "over gatt" } })

        // The disconnect takes effect without running the looper; the route and connected flag are
        // checked straight away.
        shadowOf(gatt).notifyDisconnection(bob.address)
        assertFalse(alice.engine.hasReadyBleRoute(bobId))
        assertFalse(alice.engine.peers.value.single { it.peerId.contentEquals(bobId) }.connected)
    }

    @Test
    fun unsignedMessageUnderAnAnnouncedPeersIdIsNotDelivered() {
        val alice = phone("alice", "AA:00:00:00:00:01")
        val bob = phone("bob", "AA:00:00:00:00:02")
        alice.start(); bob.start()
        // Each phone subscribes to the other so that TestRadio.run carries notifications both
        // ways.
        TestRadio.subscribe(alice, bob); TestRadio.subscribe(bob, alice)
        bob.engine.setNickname("Bob")
        // The forgery must arrive only after bob's announce is authenticated at alice, because
        // that is the case under test.
        assertTrue(TestRadio.run(phones) {
            alice.engine.peers.value.any { it.idHex() == bob.engine.localPeerIdHex() && it.authenticatedAnnounce }
        })
        // A third device writes an unsigned message under bob's id; then bob sends his own, signed.
        val forged = RenbeRoPacket(
            type = PacketType.MESSAGE, ttl = 0, timestampMs = System.currentTimeMillis(), senderId = bob.peerId,
            payload = "not from bob".encodeToByteArray(),
        )
        // Address …09 belongs to no phone in the list, so nothing is ever carried back to it.
        TestRadio.write("AA:00:00:00:00:09", alice, BinaryProtocol.encode(forged))
        assertTrue(bob.engine.sendPublicMessage("from bob"))
        // Waiting for bob's real message also gives the earlier forged one time to be processed.
        assertTrue(TestRadio.run(phones) { alice.events.any { it is MeshEvent.RxMessage && it.text == "from bob" } })
        assertFalse(alice.events.any { it is MeshEvent.RxMessage && it.text == "not from bob" })
    }

    @Test
    fun privateMessageRunsOverNoiseAndWaitsSealedInTheOutboxUntilThePeerReturns() {
        val alice = phone("alice", "AA:00:00:00:00:01")
        val bob = phone("bob", "AA:00:00:00:00:02")
        alice.start(); bob.start()
        TestRadio.subscribe(alice, bob); TestRadio.subscribe(bob, alice)
        alice.engine.setNickname("Alice"); bob.engine.setNickname("Bob")
        assertTrue(TestRadio.run(phones) {
            alice.engine.peers.value.any { it.idHex() == bob.engine.localPeerIdHex() && it.authenticatedAnnounce } &&
                bob.engine.peers.value.any { it.idHex() == alice.engine.localPeerIdHex() && it.authenticatedAnnounce }
        })

        // Consent first: alice asks, bob approves, the proof and the grant follow on their own.
        assertTrue(alice.engine.requestTrust(bob.engine.localPeerIdHex(), setOf(TrustCapability.CHAT)))
        assertTrue(TestRadio.run(phones) { bob.engine.trustRequests.value.any { it.direction == TrustRequestDirection.INCOMING } })
        val request = bob.engine.trustRequests.value.single()
        assertTrue(bob.engine.approveTrustRequest(request.idHex, setOf(TrustCapability.CHAT)))
        // Private messages are sent only once alice holds active CHAT trust for bob.
        assertTrue(TestRadio.run(phones) { alice.engine.hasActiveTrust(bob.engine.localPeerIdHex(), TrustCapability.CHAT) })

        assertTrue(alice.engine.sendPrivateMessage(bob.peerId, "hi bob"))
        assertTrue(TestRadio.run(phones) { bob.events.any { it is MeshEvent.RxMessage && it.text == "hi bob" } })
        val rx = bob.events.filterIsInstance<MeshEvent.RxMessage>().single()
        assertTrue(rx.`private`)
        assertEquals(alice.engine.localPeerIdHex(), rx.fromHex)
        assertTrue(alice.events.any { it is MeshEvent.SessionReady } && bob.events.any { it is MeshEvent.SessionReady })
        // This is a separate wait because the outbox empties only when bob's acknowledgement
        // reaches alice.
        assertTrue(TestRadio.run(phones) { alice.engine.outboxSize() == 0 })

        // Bob goes away: the message is kept sealed in alice's outbox.
        TestRadio.disconnect(bob, alice)
        bob.stop()
        // The send still returns true with bob gone; the message is queued, not refused.
        assertTrue(alice.engine.sendPrivateMessage(bob.peerId, "are you there"))
        assertEquals(1, alice.engine.outboxSize())

        // Bob is back: once the outbox's 10 s retry delay has passed his announces release the
        // sealed copy, he reads the message and acknowledges it.
        bob.start()
        // The subscriptions are made again because bob.start() created a new GATT server.
        TestRadio.subscribe(alice, bob); TestRadio.subscribe(bob, alice)
        bob.engine.setNickname("Bob")
        // The 30 s limit leaves room for the 10 s retry delay plus the announce, the session and
        // the acknowledgement.
        assertTrue(TestRadio.run(phones, timeoutMs = 30_000) { alice.engine.outboxSize() == 0 })
        assertTrue(bob.events.any { it is MeshEvent.RxMessage && it.text == "are you there" })
        assertTrue(alice.events.any { it is MeshEvent.OutboxFlushed })
    }
}
