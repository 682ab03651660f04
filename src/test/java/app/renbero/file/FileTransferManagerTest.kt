package app.renbero.file

import android.app.Application
import android.net.Uri
import app.renbero.protocol.toHex
import app.renbero.shared.file.FileChunk
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.file.TransferFailure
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
import java.util.concurrent.Executors

/** Two transfer managers joined by a direct route, as an authenticated LAN session joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileTransferManagerTest {
    private val devices = TwoDevices()
    private val a = FileTransferManager(devices.a.context, devices.a.keys, devices.a.prefs)
    /**
     * This is a var because the restart test replaces it with a newly built manager.
     */
    private var b = FileTransferManager(devices.b.context, devices.b.keys, devices.b.prefs)
    private val aHex = devices.a.keys.ephemeralPeerId().toHex()
    private val bHex = devices.b.keys.ephemeralPeerId().toHex()
    /**
     * One single-thread executor per direction runs delivery off the sender's thread and keeps
     * each direction's frames in send order.
     */
    private val toA = Executors.newSingleThreadExecutor()
    private val toB = Executors.newSingleThreadExecutor()

    /** [alter] may change each frame on its way from A to B. */
    private fun link(alter: (ByteArray) -> ByteArray = { it }) {
        a.attachDirectRoute(bHex, devices.b.keys.signingPublicKey()) { encoded ->
            val sent = alter(encoded)
            toB.execute { b.receiveDirect(aHex, devices.a.keys.signingPublicKey(), sent) }
            true
        }
        b.attachDirectRoute(aHex, devices.a.keys.signingPublicKey()) { encoded ->
            toA.execute { a.receiveDirect(bHex, devices.b.keys.signingPublicKey(), encoded) }
            true
        }
    }

    private fun source(size: Int): Uri {
        val file = File(devices.a.context.cacheDir, "source-$size.bin")
        // The content can be rebuilt from the size alone, which the restart test relies on. For
        // example, byte 251 is 0 again.
        file.writeBytes(ByteArray(size) { (it % 251).toByte() })
        return Uri.fromFile(file)
    }

    @After
    fun close() {
        // This stops the delivery threads. Frames still queued are dropped.
        toA.shutdownNow()
        toB.shutdownNow()
    }

    @Test
    fun cancelledOfferEndsCancelledOnBothSidesAndCannotBeAccepted() = runBlocking {
        link()
        // Above 1 MiB an offer waits for the user instead of being accepted at once.
        val offer = a.prepare(source(1_100_000), bHex)
        val waiting = waitFor { b.incoming.value.firstOrNull() }
        assertEquals(TransferLifecycle.WAITING_ACCEPT, waiting.lifecycle)

        assertTrue(a.cancelOutgoing(offer.fileId.storageKey()))
        waitFor { b.incoming.value.firstOrNull { it.lifecycle == TransferLifecycle.CANCELLED } }
        assertEquals(TransferLifecycle.CANCELLED, a.outgoing.value.single().lifecycle)
        // A cancelled offer can no longer be accepted.
        assertFalse(b.acceptIncoming(waiting.fileId))
        // A retransmitted offer for the cancelled file is ignored.
        assertTrue(b.handle(aHex, FileProtocolCodec.encode(offer), devices.a.keys.signingPublicKey()))
        assertEquals(TransferLifecycle.CANCELLED, b.incoming.value.single().lifecycle)
    }

    @Test
    fun tamperedChunkFailsAuthenticationAndTheSenderIsToldRejected() = runBlocking {
        // Only FileChunk frames are altered. The offer and control frames pass through intact, so
        // the failure can only come from chunk authentication.
        link { encoded ->
            val chunk = FileProtocolCodec.decode(encoded) as? FileChunk
            if (chunk == null) encoded else {
                // copyOf leaves the decoded chunk's array untouched. Bit 0 of the sealed bytes is
                // flipped.
                val sealed = chunk.sealedBytes.copyOf().also { it[0] = (it[0].toInt() xor 1).toByte() }
                FileProtocolCodec.encode(FileChunk(chunk.fileId, chunk.chunkIndex, sealed))
            }
        }
        a.prepare(source(20_000), bHex)
        val failed = waitFor { b.incoming.value.firstOrNull { it.lifecycle == TransferLifecycle.FAILED } }
        assertEquals(TransferFailure.AUTHENTICATION_FAILED, failed.failure)
        val sender = waitFor { a.outgoing.value.firstOrNull { it.lifecycle == TransferLifecycle.FAILED } }
        // The receiver's refusal must reach the sender, which records it as REJECTED.
        assertEquals(TransferFailure.REJECTED, sender.failure)
        // A file that failed authentication is never accepted again.
        assertFalse(b.acceptIncoming(failed.fileId))
    }

    @Test
    fun transferStateSurvivesARestartOfTheManager() = runBlocking {
        link()
        a.prepare(source(20_000), bHex)
        val done = waitFor { b.incoming.value.firstOrNull { it.completed } }
        waitFor { a.outgoing.value.firstOrNull { it.completed } }

        // New managers over the same context and prefs must rebuild their lists from persisted
        // state alone.
        val restartedA = FileTransferManager(devices.a.context, devices.a.keys, devices.a.prefs)
        b = FileTransferManager(devices.b.context, devices.b.keys, devices.b.prefs)
        assertTrue(restartedA.outgoing.value.single().completed)
        val reread = b.incoming.value.single()
        assertEquals(done.fileId, reread.fileId)
        assertEquals(TransferLifecycle.COMPLETED, reread.lifecycle)
        assertArrayEquals(
            ByteArray(20_000) { (it % 251).toByte() },
            b.exportForShare(reread.fileId, reread.displayName).readBytes()
        )
    }

    /**
     * Polls every 20 ms for up to 15 s, then fails instead of hanging the test.
     */
    private fun <T : Any> waitFor(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached in time")
    }
}
