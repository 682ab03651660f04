package app.renbero.start

import android.content.Intent
import android.net.Uri
import app.renbero.MainActivity
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.circle.CircleMember
import app.renbero.dedup.SecureStringMap
import app.renbero.file.FileTransferManager
import app.renbero.file.Sandbox
import app.renbero.lan.AndroidLanConnection
import app.renbero.lan.AndroidLanIdentity
import app.renbero.lan.AndroidLanRuntime
import app.renbero.mesh.TestPhone
import app.renbero.mesh.TestRadio
import app.renbero.prefs.AppPrefs
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.TrustRequestDirection
import app.renbero.stubs.BleRadioStub
import app.renbero.ui.MeshPermissions
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Screens whose job needs a second party: the app, onboarded as Ada, meets a second identity
 * nearby over the BLE radio stand-in (and, for files, over LAN loopback).
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [BleRadioStub::class])
class TwoPartyScreensTest {
    private val app get() = RuntimeEnvironment.getApplication() as RenbeRoApp
    private lateinit var activity: ActivityController<MainActivity>
    private lateinit var driver: ScreenDriver
    private lateinit var ada: TestPhone
    private val others = mutableListOf<TestPhone>()
    // Run after each test, newest first.
    private val closers = mutableListOf<() -> Unit>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun startOnboarded() {
        shadowOf(app).grantPermissions(*MeshPermissions.required())
        TestRadio.switchOn()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        driver = ScreenDriver(activity.get())
        driver.idle()
        driver.type("Nickname", "Ada")
        driver.click("Start")
        // The app's own engine on the radio, started as the mesh service starts it.
        ada = TestPhone("ada", "AA:00:00:00:00:21", app)
        ada.start()
    }

    @After
    fun away() {
        // The screen goes first, so nothing the phones change after is posted for it.
        activity.pause().stop().destroy()
        closers.reversed().forEach { it() }
        ada.stop()
        app.lanRuntime.stop()
        scope.cancel()
        driver.idle()
    }

    /** [other] comes within reach: both links come up and each side has the other's signed announce. */
    private fun meet(other: TestPhone, dispose: () -> Unit = other::dispose): TestPhone {
        // The other phone's stores stay its own; the app's next opens are its own again.
        synchronized(SecureStringMap.CACHE) { SecureStringMap.CACHE.clear() }
        others += other
        closers += dispose
        other.start()
        TestRadio.subscribe(ada, other)
        TestRadio.subscribe(other, ada)
        settle { listOf(ada, other).all { phone -> phone.engine.peers.value.any { it.authenticatedAnnounce } } }
        return other
    }

    /** Carries frames and lets the screen draw until [done] holds. */
    private fun settle(done: () -> Boolean) =
        assertTrue(driver.texts().toString(), TestRadio.run(listOf(ada) + others, timeoutMs = 20_000) { driver.idle(2); done() })

    @Test
    fun aNearbyPersonAskingForTrustShowsOnPeopleAndOpensTheirChat() {
        val bob = meet(TestPhone("bob", "AA:00:00:00:00:22").also { it.engine.setNickname("Bob") })
        assertTrue(bob.engine.requestTrust(ada.engine.localPeerIdHex(), setOf(TrustCapability.CHAT)))
        settle { app.meshEngine.trustRequests.value.any { it.direction == TrustRequestDirection.INCOMING } }

        driver.click("People")
        settle { driver.shows("Bob") && driver.shows(app.getString(R.string.trust_incoming_badge)) }
        driver.click("Bob")
        // The person opens as the chat with their device, not yet trusted.
        assertEquals("Bob", driver.texts().first())
        assertTrue(driver.texts().toString(), driver.shows(app.getString(R.string.trust)))
    }

    @Test
    fun aFileFromAPairedLanDeviceIsAcceptedOnTransfersAndCompletes() = runBlocking {
        val bob = meet(TestPhone("bob", "AA:00:00:00:00:22"))
        val bobHex = bob.engine.localPeerIdHex()
        val adaHex = ada.engine.localPeerIdHex()
        // Files need a files consent: Ada asks, Bob approves.
        assertTrue(app.meshEngine.requestTrust(bobHex))
        settle { bob.engine.trustRequests.value.isNotEmpty() }
        val both = setOf(TrustCapability.CHAT, TrustCapability.FILES)
        assertTrue(bob.engine.approveTrustRequest(bob.engine.trustRequests.value.single().idHex, both))
        settle { app.meshEngine.hasActiveTrust(bobHex, TrustCapability.FILES) }

        // Bob's phone on the same network dials Ada's LAN runtime; Ada confirms the code on Transfers.
        val files = Sandbox(bob.context, "bob").let { FileTransferManager(it, bob.identity, AppPrefs(it)) }
        files.bind(bob.engine, scope)
        val lan = AndroidLanRuntime(bob.context, bob.identity, files, hasChatConsent = { true }, hasFilesConsent = { true })
        closers += { lan.stop(); files.unbind() }
        lan.start()
        val port = app.lanRuntime.snapshot.value.listeningPort
        lan.attach(AndroidLanConnection.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), AndroidLanIdentity(bob.identity)))
        driver.click("Transfers")
        settle { driver.shows(app.getString(R.string.lan_confirm_pairing)) }
        val sas = app.lanRuntime.snapshot.value.peers.single().pairingSas!!
        assertTrue(driver.shows(sas))
        driver.click(app.getString(R.string.lan_confirm_pairing))
        assertTrue(lan.confirm(adaHex, sas))
        settle { app.lanRuntime.hasAuthenticatedSession(bobHex) && lan.hasAuthenticatedSession(adaHex) }

        // Above 1 MiB an offer waits for the user.
        val content = ByteArray(1_100_000) { (it % 251).toByte() }
        val source = File(Sandbox(bob.context, "bob").cacheDir, "film.bin").apply { writeBytes(content) }
        files.prepare(Uri.fromFile(source), adaHex)
        settle { driver.shows("film.bin") && driver.shows(app.getString(R.string.transfer_accept)) }
        driver.click(app.getString(R.string.transfer_accept))
        settle { app.fileTransferManager.incoming.value.single().completed && files.outgoing.value.single().completed }
        val received = app.fileTransferManager.incoming.value.single()
        assertTrue(content.contentEquals(app.fileTransferManager.exportForShare(received.fileId, received.displayName).readBytes()))
    }

    @Test
    fun aNearbyCircleIsJoinedWithItsCodeFromCircles() {
        val olga = CircleMember("olga", "AA:00:00:00:00:23")
        meet(olga.phone, olga::dispose)
        val circleId = olga.enrollment.createCircle().second!!
        val invite = olga.enrollment.startInvite(circleId).second!!
        assertTrue(olga.enrollment.setInviteDiscoverable(olga.enrollment.activeInvites().single().id, true))

        driver.click("Circles")
        driver.click(app.getString(R.string.circles_discover))
        val code = app.getString(R.string.circles_compare_owner_sas, invite.sas)
        settle { driver.shows(code) }
        driver.click(code)
        driver.type(app.getString(R.string.circles_sas_hint), invite.sas)
        driver.click(app.getString(R.string.circles_request_join))
        assertTrue(driver.texts().toString(), driver.shows(app.getString(R.string.circles_result_join_request_sent)))
        settle { olga.enrollment.pendingJoins().isNotEmpty() }
        olga.enrollment.approvePendingJoin(olga.enrollment.pendingJoins().single().id)
        val epoch = olga.state.currentManifest(circleId)!!.epoch
        settle { app.circleStateStore.epochKey(circleId, epoch) != null }
        // Opened again, Ada's Circles screen reads the stores and lists the circle with both members.
        driver.click("Chats")
        driver.click("Circles")
        assertTrue(driver.texts().toString(), driver.shows(app.getString(R.string.circles_summary, 2, epoch)))
    }
}
