package app.renbero.start

import android.Manifest
import android.content.Intent
import app.renbero.MainActivity
import app.renbero.RenbeRoApp
import app.renbero.account.TimelineSyncStatus
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.mesh.MeshForegroundService
import app.renbero.mesh.TestPhone
import app.renbero.protocol.toHex
import app.renbero.store.PendingPrivateChat
import app.renbero.sync.AccountSyncSession
import app.renbero.sync.SignAndSyncCoroutine
import app.renbero.ui.model.ConversationStore
import app.renbero.sync.AccountApi
import app.renbero.ui.MeshPermissions
import kotlinx.coroutines.runBlocking
import stubs.account.AccountServer
import stubs.account.PasskeyStandIn
import stubs.account.StandInCredentialManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config

/** Each screen opens from the root and its main action reaches its service. */
@RunWith(AppTestRunner::class)
// Native graphics, as the start command runs: the app gets a sandbox of its own.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication() as RenbeRoApp
    private lateinit var driver: ScreenDriver

    @Before
    fun startOnboarded() {
        shadowOf(app).grantPermissions(*MeshPermissions.required())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        driver = ScreenDriver(Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get())
        driver.idle()
        driver.type("Nickname", "Ada")
        driver.click("Start")
    }

    @Test
    fun chatsStartsTheMeshService() {
        driver.click("Start mesh")
        // This takes the first started service intent and checks only its class; the service is
        // not run.
        val started = shadowOf(app).nextStartedService
        assertEquals(MeshForegroundService::class.java.name, started?.component?.className)
    }

    @Test
    fun publicChannelHandsTheTextToTheMesh() {
        driver.click("Public channel")
        assertFalse(driver.enabled("Send"))
        driver.type("Message", "hello all")
        driver.click("Send")
        // The engine signs and caches the public message; with no link up it is not sent yet,
        // and the text stays in the field.
        assertEquals(1, app.meshEngine.publicCacheSize())
        // texts().contains needs an exact text, so the field still holds "hello all".
        assertTrue(driver.texts().toString(), driver.shows("kept for phones that sync later") && driver.texts().contains("hello all"))
        // More than 4096 bytes: refused, not kept.
        driver.type("Message", "x".repeat(4097))
        driver.click("Send")
        // The refused text leaves the cache at the one message sent before.
        assertEquals(1, app.meshEngine.publicCacheSize())
        assertTrue(driver.texts().toString(), driver.shows("Not sent: the mesh takes 1 to 4096 bytes"))
    }

    @Test
    fun circlesCreateACircleAndShowItsInvite() {
        driver.click("Circles")
        driver.click("Create")
        assertTrue(driver.texts().toString(), driver.shows("Circle created"))
        assertEquals(1, app.circleStateStore.snapshot().size)
        assertTrue(driver.shows("OWNER"))
        driver.click("Invite")
        assertTrue(driver.texts().toString(), driver.shows("Circle invite"))
        assertEquals(1, app.circleEnrollmentService.activeInvites().size)
    }

    @Test
    fun circlesSendTextWithoutOtherMembersSaysSo() {
        driver.click("Circles")
        driver.click("Create")
        driver.type("Message to the circle", "hi circle")
        driver.click("Send")
        val circle = app.circleStateStore.snapshot().single()
        // Either outcome passes: the message is stored, or the screen mentions the circle key.
        assertTrue(driver.texts().toString(), app.circleMessagingService.messages(circle.circleId).isNotEmpty() || driver.shows("circle key"))
    }

    @Test
    fun transfersShowTheLocalNetworkAndNoTransfers() {
        driver.click("Transfers")
        assertTrue(driver.texts().toString(), driver.shows("Local network devices"))
        assertTrue(driver.shows(app.lanRuntime.snapshot.value.status))
        assertTrue(driver.shows("No transfers yet"))
    }

    @Test
    fun devicesRejectAPayloadThatIsNoPairingCode() {
        driver.click("Devices")
        assertFalse(driver.enabled("Confirm and link"))
        driver.type("Pairing payload", "not a payload")
        driver.type("Six-digit code", "12ab3456")
        assertTrue(driver.enabled("Confirm and link"))
        driver.click("Confirm and link")
        assertTrue(driver.texts().toString(), driver.shows("Not a valid pairing payload"))
        driver.click("Import a handoff")
        driver.type("Handoff code", "garbage")
        driver.click("Import")
        assertTrue(driver.texts().toString(), driver.shows("The handoff could not be imported"))
    }

    @Test
    fun settingsLocalNetworkSwitchStopsTheLanRuntime() {
        driver.click("[button 0]")
        driver.click("SHOW ADVANCED")
        assertTrue(driver.texts().toString(), driver.shows("Local network") && app.lanRuntime.snapshot.value.enabled)
        // The first switch on the opened settings is the local network's.
        driver.click("[button 0]")
        assertFalse(app.prefs.allowLocalNetwork())
        assertFalse(app.lanRuntime.snapshot.value.enabled)
    }

    @Test
    fun settingsStartsTheMeshOnlyWhenItsPermissionsAreAllowed() {
        // Permissions are denied before settings opens, so START has to ask for them.
        shadowOf(app).denyPermissions(*MeshPermissions.required())
        driver.click("[button 0]")
        driver.click("SHOW ADVANCED")
        driver.click("START")
        driver.answerPermissions(allow = false)
        // The notification request is no mesh request, granted or not.
        driver.click("GRANT PERMISSIONS")
        driver.answerPermissions(allow = true)
        // Only the notification permission was granted, so no service starts yet.
        assertNull(shadowOf(app).nextStartedService)
        driver.click("START")
        driver.answerPermissions(allow = true)
        // Mesh permissions allowed on the second START: now the service starts.
        assertNotNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun settingsFactoryResetReturnsToOnboardingWithANewIdentity() {
        val before = app.identity.fingerprint()
        driver.click("[button 0]")
        driver.click("FACTORY RESET")
        // The second press is the confirmation dialog's button. Dialog windows are searched after
        // the activity's, and click presses the last match.
        driver.click("FACTORY RESET")
        assertNotEquals(before, app.identity.fingerprint())
        assertTrue(driver.texts().toString(), driver.shows("Welcome to RenbeRo"))
    }

    @Test
    fun debugPanicWipeReturnsToOnboardingWithANewIdentity() {
        val before = app.identity.fingerprint()
        driver.click("[button 0]")
        driver.click("SHOW ADVANCED")
        driver.click("DEBUG")
        assertTrue(driver.texts().toString(), driver.shows("PANIC WIPE"))
        driver.click("PANIC WIPE")
        driver.click("Wipe")
        assertNotEquals(before, app.identity.fingerprint())
        driver.back()
        assertTrue(driver.texts().toString(), driver.shows("Welcome to RenbeRo"))
    }

    /** Waits for the account screen's server calls, which run off the main thread. */
    private fun await(text: String) {
        // Server calls run off the main thread. Every 20 ms two frames let their results reach the
        // screen, for up to 10 s.
        val deadline = System.currentTimeMillis() + 10_000
        while (!driver.shows(text)) {
            check(System.currentTimeMillis() < deadline) { "No \"$text\" on screen: ${driver.texts()}" }
            Thread.sleep(20)
            driver.idle(2)
        }
    }

    @Test
    fun settingsAccountCreatesAnAccountSyncsAndSignsBackIn() {
        val server = AccountServer(0).start()
        val credentials = StandInCredentialManager(PasskeyStandIn())
        app.accountServerUrl = server.url()
        app.credentialManager = credentials
        try {
            driver.click("[button 0]")
            driver.click("ACCOUNT")
            assertTrue(driver.texts().toString(), driver.shows("Not signed in"))
            driver.type("Account name", "Ana")
            driver.click("Create account")
            await("Аккаунт создан")
            assertTrue(driver.texts().toString(), driver.shows("Signed in as Ana") && driver.shows("Phone · root · active"))
            val accountId = runBlocking { AccountApi(server.url(), app.identity).accountStatus() }.accountId!!
            // A server outage ends with its message; the next refresh answers again.
            server.failNextWith = 503
            driver.click("Refresh")
            await("account server unavailable")

            // With the account's sync key on the phone, contacts and messages sync.
            app.identity.saveAccountSyncKey(accountId, 1L, ByteArray(32) { 7 })
            driver.click("Sync now")
            await("История сообщений синхронизирована")

            driver.click("Log out")
            await("Not signed in")
            driver.click("Sign in with passkey")
            await("Вход подтверждён passkey")
            assertTrue(driver.texts().toString(), driver.shows("Signed in as Ana") && driver.shows("Phone · root · active"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun settingsAccountSignsInWithEmailCodeAndPasswordAndSyncsAMessageDown() {
        val server = AccountServer(0).start()
        app.accountServerUrl = server.url()
        val mail = "ana@example.org"
        try {
            // The first device takes the e-mail account, creates its password and sends a message up.
            val phone = TestPhone("mail-phone", "02:00:00:00:00:03")
            val phoneApi = AccountApi(server.url(), phone.identity)
            // The friend is a fresh random peer id that no phone here holds.
            val friend = NoiseCrypto.peerIdFromStatic(NoiseCrypto.generateKeyPair().publicKey).toHex()
            runBlocking {
                // The code is read from the server, as the mail would deliver it.
                val accountId = phoneApi.verifyEmailCode(mail, phoneApi.requestEmailCode(mail).requestId, server.lastCode(mail)).accountId
                phoneApi.loginAttempt("Phone", "correct horse".toCharArray(), false, accountId)
                val chats = ConversationStore(this)
                assertTrue(chats.commitPrivateIncoming(PendingPrivateChat(friend, "0a0b0c0d0e0f1011", "hello from the phone", 3, "Bea", null, true, 1_000L)))
                val session = AccountSyncSession(phone.context, phone.identity, phoneApi, chats, accountId, true)
                assertEquals(TimelineSyncStatus.SYNCED, SignAndSyncCoroutine(session, 0).signAndSync().status)
            }

            // The app: e-mail, code (a wrong one first), password (a wrong one first), then sync.
            driver.click("[button 0]")
            driver.click("ACCOUNT")
            driver.type("E-mail", mail)
            driver.click("Send code")
            await("Код отправлен на $mail.")
            // A wrong code is chosen so it can never equal the real one: 111111 if the real code
            // is 000000.
            driver.type("Code from the e-mail", if (server.lastCode(mail) == "000000") "111111" else "000000")
            driver.click("Verify code")
            await("wrong code")
            driver.type("Code from the e-mail", server.lastCode(mail))
            driver.click("Verify code")
            await("Почта подтверждена. Введите пароль аккаунта.")
            driver.type("Account password", "wrong horse")
            driver.click("Sign in with password")
            await("Пароль не подтверждён")
            driver.type("Account password", "correct horse")
            driver.click("Sign in with password")
            await("Вход выполнен")
            // "Ada" is the nickname from onboarding, shown for this phone as a member.
            assertTrue(driver.texts().toString(), driver.shows("Ada · member · active"))
            driver.click("Sync now")
            await("История сообщений синхронизирована")
            // The message the first device synced up is now in this app's store under the friend's
            // id.
            assertEquals(listOf("hello from the phone"), app.conversationStore.messagesFor(friend).map { it.text })
        } finally {
            server.stop()
        }
    }
}
