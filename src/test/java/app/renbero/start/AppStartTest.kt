/*
 * Drives the whole app from its launcher entry under Robolectric. launch resolves the launcher
 * intent, checks that it lands on MainActivity, builds and sets up that activity (or one started
 * with a given intent), and wraps it in a ScreenDriver that finds and clicks on-screen elements by
 * their text. Most tests onboard with a nickname first and then act through the driver: opening
 * every bottom-bar section, starting and stopping the mesh, following a message notification into
 * its chat, and checking what a panic wipe leaves behind. The radio is shadowed by BleRadioStub,
 * and app-wide state is read through the RenbeRoApp instance.
 */
package app.renbero.start

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import app.chat.Snapshot
import app.renbero.MainActivity
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshEvent
import app.renbero.mesh.TestRadio
import app.renbero.stubs.BleRadioStub
import app.renbero.ui.notify.MessageNotifier
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController

@RunWith(AppTestRunner::class)
// Native graphics, as the start command runs: the app gets a sandbox of its own.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [BleRadioStub::class])
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication() as RenbeRoApp

    /** Starts the activity the launcher names, as a phone's home screen does. */
    private fun launch(intent: Intent? = null): Pair<ActivityController<MainActivity>, ScreenDriver> {
        // Notification permission is granted before every launch, including the one made from a
        // notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val resolved = app.packageManager.resolveActivity(launcher, 0)
        // Fails if the manifest's launcher entry resolves to any activity other than MainActivity.
        assertEquals(MainActivity::class.java.name, resolved?.activityInfo?.name)
        // With no intent given, the activity starts from the launcher intent itself; the
        // notification test passes the notification's own intent instead.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent ?: launcher).setup()
        // The driver idles once before it is returned, so each test starts from a settled screen.
        return controller to ScreenDriver(controller.get()).also { it.idle() }
    }

    private fun onboard(driver: ScreenDriver) {
        driver.type("Nickname", "Ada")
        driver.click("Start")
    }

    @Test
    fun startsFromTheManifestAtOnboardingAndWaitsForANickname() {
        val (_, driver) = launch()
        assertTrue(driver.texts().toString(), driver.shows("Welcome to RenbeRo"))
        // An empty nickname keeps Start disabled.
        assertFalse(driver.enabled("Start"))
        // A person can't press it: the click is refused and onboarding waits.
        assertThrows(IllegalStateException::class.java) { driver.click("Start") }
        assertFalse(app.prefs.onboardingDone())
        driver.type("Nickname", "Ada")
        assertTrue(driver.enabled("Start"))
    }

    @Test
    fun onboardingLeadsToChatsAndEveryBottomBarSectionOpens() {
        val (_, driver) = launch()
        onboard(driver)
        assertTrue(app.prefs.onboardingDone())
        assertEquals("Ada", app.identity.nickname())
        assertTrue(driver.texts().toString(), driver.shows("Public channel"))
        // A linked map keeps the click order, with Chats last so the tour ends back on the first
        // section.
        val sections = linkedMapOf(
            "People" to "Nobody nearby yet",
            "Circles" to "No circles yet",
            "Transfers" to "Local network devices",
            "Devices" to "Linked devices",
            "Chats" to "Public channel",
        )
        for ((section, shown) in sections) {
            driver.click(section)
            assertTrue("$section: ${driver.texts()}", driver.shows(shown))
        }
    }

    @Test
    fun startMeshRunsTheMeshOnceItsPermissionsAreAllowed() {
        // The test radio is switched on before launch.
        TestRadio.switchOn()
        val (_, driver) = launch()
        onboard(driver)
        driver.click("Start mesh")
        // Allowing the permission request is what lets the mesh start.
        driver.answerPermissions(allow = true)
        // runServices is called after each mesh toggle before the screen or engine state is
        // checked.
        driver.runServices()
        assertTrue(driver.texts().toString(), driver.shows("Mesh is running"))
        driver.click("Stop mesh")
        driver.runServices()
        // Stopping is checked on the engine's running flag as well as on the screen text.
        assertFalse(app.meshEngine.running.value)
        assertTrue(driver.shows("Mesh is stopped"))
    }

    @Test
    fun aMessageNotificationOpensItsChat() {
        val (_, driver) = launch()
        onboard(driver)
        // A private message reaches the notifier as the engine's events deliver it.
        val events = MutableSharedFlow<MeshEvent>(extraBufferCapacity = 1)
        app.messageNotifier.bind(events) { false }
        // The notifier collects on the app's background scope.
        waitFor { events.subscriptionCount.value > 0 }
        val peerHex = "0a1b2c3d4e5f6071"
        assertTrue(events.tryEmit(MeshEvent.RxMessage(peerHex, "Bo", "hello", 3, `private` = true)))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is posted off the test thread, so the test polls until the shadow
        // manager holds it.
        waitFor { manager.allNotifications.isNotEmpty() }
        val notification = manager.allNotifications.single()
        assertEquals(MessageNotifier.CHANNEL_ID, notification.channelId)
        // The notification's content intent carries the open-notification action, and that saved
        // intent starts the second launch.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MessageNotifier.ACTION_OPEN_NOTIFICATION, open.action)

        val (_, chat) = launch(open)
        // An unknown peer is named by the first 8 hex digits of its id.
        assertTrue(chat.texts().toString(), chat.shows(peerHex.take(8)))
        assertTrue(chat.shows("Send"))
    }

    @Test
    fun panicWipeLeavesANewIdentityAndOnboarding() {
        val (controller, driver) = launch()
        onboard(driver)
        val before = app.identity.fingerprint()
        // The wipe gives the app a new identity fingerprint while keeping a mesh engine in place.
        app.panicWipe()
        assertNotEquals(before, app.identity.fingerprint())
        assertNotNull(app.meshEngine)
        // After recreate, the activity falls back to the onboarding welcome.
        controller.recreate()
        val again = ScreenDriver(controller.get()).also { it.idle() }
        assertTrue(again.texts().toString(), again.shows("Welcome to RenbeRo"))
    }

    @Test
    fun panicWipeLeavesNoPeerPinsOrBookmarks() {
        app.peerStateStore.setPinned("0a1b2c3d4e5f6071", true)
        app.peerStateStore.setBookmark("0a1b2c3d4e5f6071", "0102030405060708", true)
        app.panicWipe()
        // The wipe clears both the peer state held in memory and the text written to its storage.
        assertEquals(Snapshot(), app.peerStateStore.state.value)
        assertEquals("", app.peerStateStore.storage.read())
    }

    /**
     * Polls the condition every 10 ms; check throws IllegalStateException with "timed out" once 5
     * seconds have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }
}
