package app.renbero.sync

import android.app.Application
import app.renbero.account.ContactsSyncStatus
import app.renbero.account.TimelineSyncStatus
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.mesh.TestPhone
import app.renbero.protocol.toHex
import app.renbero.store.PendingPrivateChat
import app.renbero.ui.model.ConversationStore
import app.renbero.dedup.SecureStringMap
import app.renbero.stubs.AndroidKeyStoreStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.account.AccountServer
import stubs.account.PasskeyStandIn
import stubs.account.StandInCredentialManager
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.NoCredentialException
import java.security.MessageDigest
import java.util.Base64

/** Account sync jobs through AccountApi and RemoteClient against the account server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountSyncTest {
    private lateinit var server: AccountServer
    /**
     * Shared by every device in a test, so the passkey made when the root registers is found when
     * a later device signs in.
     */
    private val credentials = StandInCredentialManager(PasskeyStandIn())

    @Before
    fun start() {
        AndroidKeyStoreStub.install()
        // Each test starts without identity state cached by an earlier one.
        SecureStringMap.CACHE.clear()
        // Port 0 lets the system pick a free port. url() gives the address that was bound.
        server = AccountServer(0).start()
    }

    @After
    fun stop() = server.stop()

    /** A device with its own identity (the identity store is per process, so each one starts fresh). */
    private fun device(): AccountApi {
        // Cleared before IdentityKeys is built, so the new device doesn't pick up the previous
        // device's cached identity.
        SecureStringMap.CACHE.clear()
        val keys = IdentityKeys(RuntimeEnvironment.getApplication())
        keys.wipeAndRegenerate()
        return AccountApi(server.url(), keys)
    }

    private suspend fun registerRoot(api: AccountApi): String {
        val ceremony = api.registerAccount("Ana", "Phone")
        val passkey = credentials.createCredential(RuntimeEnvironment.getApplication(), CreatePublicKeyCredentialRequest(ceremony.requestJson))
        val status = api.completeRegistration(ceremony, "Phone", (passkey as CreatePublicKeyCredentialResponse).registrationResponseJson)
        assertTrue(status.authenticated)
        assertEquals(ceremony.accountId, status.accountId)
        // The root's own pairing call right after registration.
        api.pairDevice(status.accountId)
        return status.accountId
    }

    private suspend fun signIn(api: AccountApi): AndroidAccountStatus {
        val ceremony = api.fetchAuthOptions()
        val response = credentials.getCredential(RuntimeEnvironment.getApplication(), GetCredentialRequest(listOf(GetPublicKeyCredentialOption(ceremony.requestJson))))
        return api.authenticate(ceremony, (response.credential as PublicKeyCredential).authenticationResponseJson)
    }

    /** Second device asks to join, root compares the code and approves, the new one opens its device session. */
    private suspend fun join(root: AccountApi, second: AccountApi, accountId: String) {
        assertEquals(accountId, signIn(second).accountId)
        val offer = second.pairDevice(accountId, "Tablet")
        val pairing = root.listDevicePairings(accountId).single()
        // The code the tablet was offered must match the one the root compares.
        assertEquals(offer.sas, pairing.sas)
        val devices = root.approveDevicePairing(accountId, pairing)
        assertTrue(devices.any { it.deviceKey == second.getSigningPublicKey() && it.role == "member" && it.status == "active" })
        // Asked again after approval, the pairing call returns 1.
        assertEquals(1L, second.pairDevice(accountId))
    }

    @Test
    fun registerSignInAndASecondDeviceJoins() = runBlocking {
        val phone = device()
        // Before any passkey exists, the provider answers a sign-in with "no credential".
        assertTrue(runCatching { signIn(phone) }.exceptionOrNull() is NoCredentialException)
        val accountId = registerRoot(phone)
        val status = phone.accountStatus()
        assertEquals(accountId, status.accountId)
        assertEquals("Ana", status.displayName)

        val tablet = device()
        join(phone, tablet, accountId)
        // Listed in the order the devices joined: root, then member.
        assertEquals(listOf("root", "member"), tablet.fetchDevices().map { it.role })
        // Only root may revoke: the member's request is refused.
        assertEquals(403, (runCatching { tablet.revokeDevice(accountId, phone.getSigningPublicKey()) }.exceptionOrNull() as SyncStatusException).statusCode)
        // Paths outside the account contract and query keys it doesn't name never leave the device.
        assertTrue(runCatching { phone.sendAccountRequest("/api/account/admin", "GET") }.exceptionOrNull() is IllegalArgumentException)
        // The path is allowed here. The query key "all" is what is refused.
        assertTrue(runCatching { phone.sendAccountRequest("/api/account/sync/events", "GET", null, "after=0&all=1") }.exceptionOrNull() is IllegalArgumentException)

        // Root revokes the tablet: its device session ends and sync requests are refused.
        phone.revokeDevice(accountId, tablet.getSigningPublicKey())
        // Any request after revocation is refused with 401, even one about blobs.
        val refused = runCatching { tablet.fetchBlobStatus() }.exceptionOrNull() as SyncStatusException
        assertEquals(401, refused.statusCode)
        // Logging out ends the root's own session as well.
        assertTrue(phone.logout())
        assertFalse(phone.accountStatus().authenticated)
    }

    @Test
    fun emailCodeLoginWithWrongExpiredAndMalformedCodes() = runBlocking {
        val api = device()
        // The address has spaces around it. Every later call uses the trimmed address, which the
        // server's code and the login's email both match.
        val challenge = api.requestEmailCode("  ana@example.org ")
        // The wrong code is chosen so it can never equal the real one.
        val wrong = if (server.lastCode("ana@example.org") == "000000") "111111" else "000000"
        assertEquals(401, (runCatching { api.verifyEmailCode("ana@example.org", challenge.requestId, wrong) }.exceptionOrNull() as SyncStatusException).statusCode)
        // A code that is not six digits fails before any request.
        assertTrue(runCatching { api.verifyEmailCode("ana@example.org", challenge.requestId, "12ab56") }.exceptionOrNull() is IllegalArgumentException)

        val login = api.verifyEmailCode("ana@example.org", challenge.requestId, server.lastCode("ana@example.org"))
        assertTrue(login.accountCreated)
        assertEquals("ana@example.org", login.email)
        assertEquals(login.accountId, api.accountStatus().accountId)

        val late = api.requestEmailCode("ana@example.org")
        // The server's clock runs 11 minutes ahead, so the code requested just before is past its
        // lifetime and verification returns 410.
        server.clockOffsetMs = 11 * 60 * 1000L
        val expired = runCatching { api.verifyEmailCode("ana@example.org", late.requestId, server.lastCode("ana@example.org")) }.exceptionOrNull() as SyncStatusException
        assertEquals(410, expired.statusCode)
    }

    @Test
    fun settingsSyncUpFromRootAndDownToTheSecondDevice() = runBlocking {
        val phone = device()
        val accountId = registerRoot(phone)
        val tablet = device()
        join(phone, tablet, accountId)

        val preferences = JSONObject().put("theme", "dark").put("language", "ru")
        phone.updateAccountSettings(JSONObject().put("schema", "renbero-account-settings-v2").put("accountPreferences", preferences), null, accountId)

        // The tablet has no settings key yet: it unwraps the capsule root left for it and decrypts.
        val synced = tablet.migrateLegacySettings(accountId)!!
        assertEquals("dark", synced.getJSONObject("accountPreferences").getString("theme"))

        // The member now holds the key of the epoch and writes too; root reads the member's version.
        preferences.put("theme", "light")
        tablet.updateAccountSettings(JSONObject().put("schema", "renbero-account-settings-v2").put("accountPreferences", preferences), null, accountId)
        assertEquals("light", phone.migrateLegacySettings(accountId)!!.getJSONObject("accountPreferences").getString("theme"))
        // Settings with any other schema are refused with IllegalArgumentException.
        assertTrue(runCatching { phone.updateAccountSettings(JSONObject().put("schema", "other"), null, accountId) }.exceptionOrNull() is IllegalArgumentException)
    }

    /** One device's round: its messages up (timeline sync), then the account's events down, contacts both ways. */
    private suspend fun syncDevice(phone: TestPhone, api: AccountApi, accountId: String, chats: ConversationStore): ContactsSyncOutcome {
        val session = AccountSyncSession(phone.context, phone.identity, api, chats, accountId, true)
        // Runs the upload before the download below, so the device's own messages are on the
        // server before it fetches.
        assertEquals(TimelineSyncStatus.SYNCED, SignAndSyncCoroutine(session, 0).signAndSync().status)
        return ContactsSyncContext(phone.context, api, accountId, phone.engine, FetchTimelineCoroutine(session).fetch()).contactsSyncFallback()
    }

    @Test
    fun messagesAndContactsSyncFromOneDeviceToTheOther() = runBlocking {
        // TestPhones supply identities, engines and contact stores; their identities serve as the
        // account devices.
        val phone = TestPhone("sync-phone", "02:00:00:00:00:01")
        val tablet = TestPhone("sync-tablet", "02:00:00:00:00:02")
        val phoneApi = AccountApi(server.url(), phone.identity)
        val tabletApi = AccountApi(server.url(), tablet.identity)
        val accountId = registerRoot(phoneApi)
        join(phoneApi, tabletApi, accountId)
        // The account sync key of epoch 1, as both devices hold it once the account password is given.
        val syncKey = MessageDigest.getInstance("SHA-256").digest(accountId.toByteArray())
        phone.identity.saveAccountSyncKey(accountId, 1L, syncKey)

        // On the phone: a verified contact with an alias and a chat with it.
        val friendStatic = NoiseCrypto.generateKeyPair().publicKey
        val friend = NoiseCrypto.peerIdFromStatic(friendStatic)
        assertTrue(phone.engine.trustedContacts.markVerified(friend, friendStatic, Ed25519Keys.generateKeyPair().publicKey))
        assertTrue(phone.engine.trustedContacts.setAlias(friend, "Bea"))
        val phoneChats = ConversationStore(this)
        assertTrue(phoneChats.commitPrivateIncoming(PendingPrivateChat(friend.toHex(), "0a0b0c0d0e0f1011", "hello from the phone", 3, "Bea", null, true, 1_000L)))
        assertEquals(ContactsSyncStatus.SYNCED, syncDevice(phone, phoneApi, accountId, phoneChats).status)

        // Without the sync key the tablet is asked for the password; with it, the chat and the contact arrive.
        val tabletChats = ConversationStore(this)
        val session = AccountSyncSession(tablet.context, tablet.identity, tabletApi, tabletChats, accountId, true)
        // Runs before the tablet has the key, so the round stops at the password request.
        assertEquals(TimelineSyncStatus.PASSWORD_NEEDED, SignAndSyncCoroutine(session, 0).signAndSync().status)
        tablet.identity.saveAccountSyncKey(accountId, 1L, syncKey)
        val outcome = syncDevice(tablet, tabletApi, accountId, tabletChats)
        assertEquals(ContactsSyncStatus.SYNCED, outcome.status)
        assertEquals(1, outcome.contacts)
        assertEquals(listOf("hello from the phone"), tabletChats.messagesFor(friend.toHex()).map { it.text })
        val synced = tablet.engine.trustedContacts.get(friend)!!
        assertEquals("Bea", synced.alias)
        assertTrue(synced.noiseStatic!!.contentEquals(friendStatic))
        // The contact arrives with its alias and key but unverified: verification stays on the
        // device that made it.
        assertFalse(synced.verified)
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /**
     * The event id is the id byte repeated 16 times, and the hash covers the ciphertext. The same
     * id with other text keeps the id but changes the hash.
     */
    private fun event(id: Int, text: String): TimelineSyncPendingEvent {
        val ciphertext = text.toByteArray()
        val eventId = b64(ByteArray(16) { id.toByte() })
        return TimelineSyncPendingEvent(
            eventId, 1L, id.toLong(), b64(MessageDigest.getInstance("SHA-256").digest(ciphertext)), b64(ciphertext),
            b64(ByteArray(64)), 1000L + id, "k$id", "s$id", 1, b64(ByteArray(16)), b64(ciphertext)
        )
    }

    @Test
    fun timelineEventsGoUpFromOneDeviceAndDownToTheOther() = runBlocking {
        val phone = device()
        val accountId = registerRoot(phone)
        val tablet = device()
        join(phone, tablet, accountId)
        val up = RemoteClient(phone, accountId, 0)
        val down = RemoteClient(tablet, accountId, 1)

        assertEquals(mapOf(event(1, "hello").eventId to "stored", event(2, "there").eventId to "stored"), up.submitEvents(listOf(event(1, "hello"), event(2, "there"))))
        // Resending identical content reports "duplicate", not an error.
        assertEquals("duplicate", up.submitEvents(listOf(event(1, "hello")))[event(1, "hello").eventId])
        assertEquals(1L, up.fetchServerTime())
        assertEquals(setOf(phone.getSigningPublicKey(), tablet.getSigningPublicKey()), down.fetchActiveIds())

        // One page of up to 262,144 bytes holds both events.
        val page = down.fetchEvents(0L, 262144)
        assertEquals(listOf("hello", "there"), page.events.map { String(Base64.getUrlDecoder().decode((it as ContactsSyncRemoteEvent).ciphertext)) })
        // Everything fit in one page, so the next cursor is already the latest.
        assertEquals(page.latestCursor, page.nextCursor)
        assertEquals(phone.getSigningPublicKey(), (page.events[0] as ContactsSyncRemoteEvent).authorDeviceKey)
        // Committing returns the cursor that was stored.
        assertEquals(page.nextCursor, tablet.commitSyncCursor(page.nextCursor))

        // The same event id with other content is a conflict (409): RemoteClient turns it into ClientException.
        assertTrue(runCatching { up.submitEvents(listOf(event(1, "changed"))) }.exceptionOrNull() is ClientException)
        // A server outage passes through unchanged.
        server.failNextWith = 503
        assertEquals(503, (runCatching { up.submitEvents(listOf(event(3, "x"))) }.exceptionOrNull() as SyncStatusException).statusCode)
    }

    @Test
    fun attachmentBlobUploadsAndDownloads() = runBlocking {
        val phone = device()
        val accountId = registerRoot(phone)
        val tablet = device()
        join(phone, tablet, accountId)
        val up = RemoteClient(phone, accountId, 2)
        // 300,000 bytes in 262,144-byte chunks makes 2 chunks, the second 37,856 bytes. 251 is the
        // repeat period of the pattern.
        val blob = ByteArray(300_000) { (it % 251).toByte() }
        val hash = b64(MessageDigest.getInstance("SHA-256").digest(blob))
        val blobId = b64(ByteArray(16) { 7 })

        val ticket = up.createEvent(AttachmentUploadPlan(blobId, 1L, blob.size.toLong(), 2, 262144, hash))
        assertEquals("pending", ticket.status)
        // Returns the number of chunks received so far.
        assertEquals(1, up.uploadChunk(ticket.uploadId, 0, blob.copyOfRange(0, 262144)))
        // Completing with a chunk missing is an assembly conflict.
        assertTrue(runCatching { up.uploadBlob(ticket.uploadId) }.exceptionOrNull() is SyncFailureException)

        // After the failed completion, a new ticket for the same blob starts again from chunk 0.
        val again = up.createEvent(AttachmentUploadPlan(blobId, 1L, blob.size.toLong(), 2, 262144, hash))
        up.uploadChunk(again.uploadId, 0, blob.copyOfRange(0, 262144))
        assertEquals(2, up.uploadChunk(again.uploadId, 1, blob.copyOfRange(262144, blob.size)))
        assertEquals(blob.size.toLong(), up.uploadBlob(again.uploadId))
        // The only stored blob, so the used bytes equal its size.
        assertEquals(blob.size.toLong(), up.fetchSnapshot().usedBytes)

        val down = RemoteClient(tablet, accountId, 2)
        val first = down.downloadBlob(blobId, 0L, 262144)
        // Reading from offset 262,144 returns the remaining 37,856 bytes and reports the end.
        val rest = down.downloadBlob(blobId, 262144L, 262144)
        assertFalse(first.eof)
        assertTrue(rest.eof)
        assertArrayEquals(blob, first.chunk + rest.chunk)
        assertEquals(hash, rest.cipherHash)
        assertTrue(tablet.deleteBlob(blobId))
        // After deletion the blob is gone for every device of the account.
        assertEquals(404, (runCatching { down.downloadBlob(blobId, 0L, 10) }.exceptionOrNull() as SyncStatusException).statusCode)
        try {
            // A negative offset is refused before any request, with this exact message.
            down.downloadBlob(blobId, -1L, 10)
            fail()
        } catch (e: IllegalArgumentException) {
            assertEquals("invalid blob offset", e.message)
        }
    }
}
