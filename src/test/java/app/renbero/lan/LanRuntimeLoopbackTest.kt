package app.renbero.lan

import android.app.Application
import android.net.Uri
import app.renbero.file.FileTransferManager
import app.renbero.file.TwoDevices
import app.renbero.shared.file.TransferLifecycle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Two LAN runtimes, each with its own identity and transfer manager, talking over 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanRuntimeLoopbackTest {
    private class Side(device: TwoDevices.Device) {
        val keys = device.keys
        val transfers = FileTransferManager(device.context, device.keys, device.prefs)
        val texts = LinkedBlockingQueue<String>()
        val acks = LinkedBlockingQueue<String>()
        /**
         * Runtime threads read this when a peer authenticates while the test thread sets it.
         */
        @Volatile var acceptsPeer = true
        val runtime = AndroidLanRuntime(
            device.context, device.keys, transfers,
            onIncomingText = { _, _, _, text -> texts.put(text); true },
            onChatAck = { _, messageId -> acks.put(messageId) },
            hasChatConsent = { true },
            hasFilesConsent = { true },
            onAuthenticatedPeer = { _, _, _ -> acceptsPeer },
        )
        /**
         * The same hex form the runtime snapshots use in peerIdHex, so lookups by it match.
         */
        val peerId: String = AndroidLanIdentity(device.keys).peerId.toLanHex()
    }

    private val devices = TwoDevices()
    private val a = Side(devices.a)
    private val b = Side(devices.b)

    @After
    fun stop() {
        a.runtime.stop()
        b.runtime.stop()
    }

    /** Starts both runtimes and dials B from A over loopback; returns the code both sides show. */
    private fun connect(): String {
        a.runtime.start()
        b.runtime.start()
        // A positive port means B is listening. Only then can A dial it.
        val port = b.runtime.snapshot.value.listeningPort
        assertTrue(port > 0)
        // Only A dials. B learns A from the incoming connection.
        a.runtime.attach(AndroidLanConnection.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), AndroidLanIdentity(a.keys)))
        // Both ends must show the same code for the same handshake.
        val seenOnB = waitFor { b.runtime.snapshot.value.peers.firstOrNull { it.peerIdHex == a.peerId }?.pairingSas }
        assertEquals(seenOnB, a.runtime.snapshot.value.peers.single { it.peerIdHex == b.peerId }.pairingSas)
        return seenOnB
    }

    private fun confirmBoth(sas: String) {
        assertTrue(a.runtime.confirm(b.peerId, sas))
        assertTrue(b.runtime.confirm(a.peerId, sas))
        // confirm returning true does not yet mean a session exists, so this waits until both
        // sides report one.
        waitFor { true.takeIf { a.runtime.hasAuthenticatedSession(b.peerId) && b.runtime.hasAuthenticatedSession(a.peerId) } }
    }

    @Test
    fun handshakeThenShortCodeConfirmThenTextBothWaysAndWrongCodeRefused() {
        val sas = connect()
        assertTrue(sas.matches(Regex("[0-9]{6}")))
        // The next six-digit number, wrapping so it always differs from sas. For example, "999999"
        // becomes "000000".
        val wrong = ((sas.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        assertFalse(a.runtime.confirm(b.peerId, wrong))
        // Sending is refused until the code is confirmed.
        assertFalse(a.runtime.sendText(b.peerId, "too early"))
        assertFalse(a.runtime.hasAuthenticatedSession(b.peerId))

        confirmBoth(sas)
        assertTrue(a.runtime.sendText(b.peerId, "hello from A"))
        assertEquals("hello from A", b.texts.poll(10, TimeUnit.SECONDS))
        // The ack reaching A shows B acknowledged the text.
        assertTrue(a.acks.poll(10, TimeUnit.SECONDS) != null)
        assertTrue(b.runtime.sendText(a.peerId, "hello from B"))
        assertEquals("hello from B", a.texts.poll(10, TimeUnit.SECONDS))
        assertTrue(b.acks.poll(10, TimeUnit.SECONDS) != null)
    }

    @Test
    fun peerWhoseKeysTheStoreRefusesIsDroppedAfterTheCodeIsConfirmed() {
        // A's store refuses B. Both confirmations still succeed, and A must then drop B from its
        // peers.
        a.acceptsPeer = false
        val sas = connect()
        assertTrue(a.runtime.confirm(b.peerId, sas))
        assertTrue(b.runtime.confirm(a.peerId, sas))
        waitFor { true.takeIf { a.runtime.snapshot.value.peers.none { it.peerIdHex == b.peerId } } }
        assertFalse(a.runtime.hasAuthenticatedSession(b.peerId))
        assertFalse(a.runtime.sendText(b.peerId, "refused"))
    }

    @Test
    fun fileOfferedOverLanIsAcceptedChunkedVerifiedAndSaved() = runBlocking {
        confirmBoth(connect())
        val content = ByteArray(20_000) { (it * 7).toByte() }
        val source = File(devices.a.context.cacheDir, "photo.bin").apply { writeBytes(content) }

        val offer = a.transfers.prepare(Uri.fromFile(source), b.peerId)
        // 20 000 bytes must span several chunks, so chunking and reassembly are exercised.
        assertTrue(offer.chunkCount > 1)
        val received = waitFor { b.transfers.incoming.value.firstOrNull { it.completed } }
        assertEquals(offer.chunkCount, received.storedChunks)
        // The sender's completion is awaited separately because it can lag the receiver's.
        waitFor { a.transfers.outgoing.value.firstOrNull { it.lifecycle == TransferLifecycle.COMPLETED } }

        val saved = b.transfers.exportForShare(received.fileId, received.displayName)
        assertArrayEquals(content, saved.readBytes())
    }

    private fun <T : Any> waitFor(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached in time")
    }
}
