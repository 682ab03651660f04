package app.renbero.start

import android.content.Intent
import app.renbero.MainActivity
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshEvent
import app.renbero.mesh.TestPhone
import app.renbero.mesh.TestRadio
import app.renbero.shared.trust.TrustCapability
import app.renbero.stubs.BleRadioStub
import app.renbero.ui.MeshPermissions
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The DM screen opens from Chats with a trusted nearby phone; texts go out and come in over the mesh. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [BleRadioStub::class, BleRadioStub.Client::class])
class DmChatTest {
    private val app get() = RuntimeEnvironment.getApplication() as RenbeRoApp
    private lateinit var driver: ScreenDriver
    private lateinit var ada: TestPhone
    private lateinit var bob: TestPhone
    private val phones get() = listOf(ada, bob)

    @Before
    fun openTheChatWithATrustedPhone() {
        shadowOf(app).grantPermissions(*MeshPermissions.required())
        TestRadio.switchOn()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        driver = ScreenDriver(Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get())
        driver.idle()
        driver.type("Nickname", "Ada")
        driver.click("Start")
        // Only ada is given the app, so the screen and app.conversationStore are ada's side; bob
        // stands alone as the other phone.
        ada = TestPhone("ada", "AA:00:00:00:00:01", app)
        bob = TestPhone("bob", "AA:00:00:00:00:02")
        bob.engine.setNickname("Bob")
        ada.start(); bob.start()
        TestRadio.subscribe(ada, bob); TestRadio.subscribe(bob, ada)
        // The assert fails setup here if either phone never sees the other's authenticated
        // announce, before trust is asked.
        assertTrue(TestRadio.run(phones) { ada.engine.peers.value.any { it.authenticatedAnnounce } && bob.engine.peers.value.any { it.authenticatedAnnounce } })
        val both = setOf(TrustCapability.CHAT, TrustCapability.FILES)
        assertTrue(ada.engine.requestTrust(bob.engine.localPeerIdHex(), both))
        assertTrue(TestRadio.run(phones) { bob.engine.trustRequests.value.isNotEmpty() })
        // single(): exactly one trust request is expected at bob; none or two fail here.
        assertTrue(bob.engine.approveTrustRequest(bob.engine.trustRequests.value.single().idHex, both))
        assertTrue(TestRadio.run(phones) { ada.engine.hasActiveTrust(bob.engine.localPeerIdHex(), TrustCapability.CHAT) })
        driver.idle()
        // The chat row is found by text holding the first 8 hex characters of bob's peer id.
        driver.click(bob.engine.localPeerIdHex().take(8))
    }

    @After
    fun tearDown() {
        // These guards let teardown run when setup failed before the phones were made.
        if (::bob.isInitialized) bob.dispose()
        if (::ada.isInitialized) ada.dispose()
        // The screen's last updates run here, not in the next test.
        driver.idle()
    }

    /**
     * Opens the chat again, as it reads the store: in a sandbox an earlier app test used, updates
     * from the app's background scope don't reach a screen already open.
     */
    private fun reopen() {
        driver.back()
        driver.click(bob.engine.localPeerIdHex().take(8))
    }

    @Test
    fun aTextSentReachesThePeerAndShows() {
        driver.type("Message", "hello Bob")
        driver.click("Send")
        assertTrue(TestRadio.run(phones) {
            bob.events.any { it is MeshEvent.RxMessage && it.text == "hello Bob" } &&
                app.conversationStore.messagesFor(bob.engine.localPeerIdHex()).any { it.outgoing && it.text == "hello Bob" }
        })
        reopen()
        assertTrue(driver.texts().toString(), driver.shows("hello Bob"))
    }

    @Test
    fun aReceivedTextShows() {
        assertTrue(bob.engine.sendPrivateMessage(ada.peerId, "hello Ada"))
        assertTrue(TestRadio.run(phones) { app.conversationStore.messagesFor(bob.engine.localPeerIdHex()).any { it.text == "hello Ada" } })
        reopen()
        assertTrue(driver.texts().toString(), driver.shows("hello Ada"))
    }

    @Test
    fun theNewestOfSeveralTextsShows() {
        // The list has room for a row or two above the input panel: the newest text is scrolled to.
        listOf("one", "two", "three").forEach { assertTrue(bob.engine.sendPrivateMessage(ada.peerId, it)) }
        // This waits until all three are stored, so the reopened list reads the full set.
        assertTrue(TestRadio.run(phones) { app.conversationStore.messagesFor(bob.engine.localPeerIdHex()).size == 3 })
        reopen()
        assertTrue(driver.texts().toString(), driver.shows("three"))
    }
}
