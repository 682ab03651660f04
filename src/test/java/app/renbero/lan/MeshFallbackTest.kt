package app.renbero.lan

import android.app.Application
import android.net.Uri
import app.renbero.file.FileTransferManager
import app.renbero.file.Sandbox
import app.renbero.mesh.MeshEvent
import app.renbero.mesh.TestPhone
import app.renbero.mesh.TestRadio
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.hexToBytes
import app.renbero.shared.trust.TrustCapability
import app.renbero.stubs.AndroidKeyStoreStub
import app.renbero.stubs.BleRadioStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** With no LAN peer, direct texts and files take the mesh engine's path, as the app wires them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [BleRadioStub::class, BleRadioStub.Client::class])
class MeshFallbackTest {
    private lateinit var alice: TestPhone
    private lateinit var bob: TestPhone
    /**
     * SupervisorJob keeps one failing transfer coroutine from cancelling the scope the other
     * manager is bound to.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun pairOverTheMesh() {
        AndroidKeyStoreStub.install()
        // The radio is switched on before either phone starts.
        TestRadio.switchOn()
        alice = TestPhone("alice", "AA:00:00:00:00:01")
        bob = TestPhone("bob", "AA:00:00:00:00:02")
        val phones = listOf(alice, bob)
        alice.start(); bob.start()
        // Subscribed both ways, so each phone hears the other.
        TestRadio.subscribe(alice, bob); TestRadio.subscribe(bob, alice)
        alice.engine.setNickname("Alice"); bob.engine.setNickname("Bob")
        // run drives both phones until the condition holds and returns false if time runs out.
        assertTrue(TestRadio.run(phones) {
            alice.engine.peers.value.any { it.authenticatedAnnounce } && bob.engine.peers.value.any { it.authenticatedAnnounce }
        })
        // Both capabilities are granted here. The text test needs CHAT and the file test needs
        // FILES.
        val both = setOf(TrustCapability.CHAT, TrustCapability.FILES)
        assertTrue(alice.engine.requestTrust(bob.engine.localPeerIdHex(), both))
        assertTrue(TestRadio.run(phones) { bob.engine.trustRequests.value.isNotEmpty() })
        assertTrue(bob.engine.approveTrustRequest(bob.engine.trustRequests.value.single().idHex, both))
        // Tests start only once Alice sees FILES trust as active, not just approved on Bob's side.
        assertTrue(TestRadio.run(phones) { alice.engine.hasActiveTrust(bob.engine.localPeerIdHex(), TrustCapability.FILES) })
    }

    @After
    fun tearDown() {
        scope.cancel()
        alice.dispose()
        bob.dispose()
    }

    private fun files(phone: TestPhone, tag: String): FileTransferManager {
        // Each manager gets its own tagged transfer store within the phone's context.
        val context = Sandbox(phone.context, tag)
        // Binding to the engine gives the manager its mesh route, since no direct route is
        // attached.
        return FileTransferManager(context, phone.identity, AppPrefs(context)).also { it.bind(phone.engine, scope) }
    }

    @Test
    fun directTextWithNoLanPeerGoesOverTheMesh() {
        // No LAN connection is ever made, so the coordinator must choose the mesh.
        val lan = AndroidLanRuntime(alice.context, alice.identity, files(alice, "a"), hasChatConsent = { true })
        val bobHex = bob.engine.localPeerIdHex()
        assertFalse(lan.hasAuthenticatedSession(bobHex))
        val coordinator = DirectLanTextDeliveryCoordinator(
            persistPending = { true },
            markLanWritten = { _, _ -> true },
            markFallbackQueued = { _, _ -> true },
            markDelivered = { _, _ -> true },
            acknowledgeMeshDelivery = { peerHex, id -> alice.engine.acknowledgePrivateDeliveryFromAuthenticatedLan(peerHex.hexToBytes(), id) },
            pendingForPeer = { emptyList() },
            isLanAuthenticated = lan::hasAuthenticatedSession,
            isPeerBlocked = alice.engine::isPeerBlocked,
            hasChatConsent = { alice.engine.hasActiveTrust(it, TrustCapability.CHAT) },
            sendLan = { peerHex, id, ts, text -> lan.sendText(peerHex, id, ts, text) },
            sendMesh = { peerHex, text, id -> alice.engine.sendPrivateMessage(peerHex.hexToBytes(), text, null, id) },
            schedule = { _, _ -> },
        )
        assertTrue(coordinator.send(bobHex, "over the mesh"))
        assertTrue(TestRadio.run(listOf(alice, bob)) {
            bob.events.any { it is MeshEvent.RxMessage && it.text == "over the mesh" }
        })
    }

    @Test
    fun fileWithNoLanRouteIsSentOverTheMesh() = runBlocking {
        val sender = files(alice, "a")
        val receiver = files(bob, "b")
        val content = ByteArray(40_000) { (it * 3).toByte() }
        val source = File(alice.context.cacheDir, "note.bin").apply { writeBytes(content) }
        sender.prepare(Uri.fromFile(source), bob.engine.localPeerIdHex())
        // Five chunks: the receiver asks again after each backoff (up to 12 s) while the sender's
        // window grows, so on a busy machine this takes most of a minute.
        assertTrue(TestRadio.run(listOf(alice, bob), timeoutMs = 180_000) {
            // Both sides must finish: the receiver storing every chunk and the sender seeing
            // completion.
            receiver.incoming.value.any { it.completed } && sender.outgoing.value.any { it.completed }
        })
        val done = receiver.incoming.value.single()
        assertArrayEquals(content, receiver.exportForShare(done.fileId, done.displayName).readBytes())
    }
}
