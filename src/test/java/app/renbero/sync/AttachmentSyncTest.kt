package app.renbero.sync

import android.app.Application
import android.net.Uri
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import app.renbero.account.AttachmentNetwork
import app.renbero.account.AttachmentSyncStatus
import app.renbero.file.FileTransferManager
import app.renbero.file.TwoDevices
import app.renbero.shared.file.FileId
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.account.AccountServer
import stubs.account.PasskeyStandIn
import stubs.account.StandInCredentialManager
import java.io.File
import java.security.MessageDigest

/** The attachment sync task uploads the phone's files to the account server stand-in; the pruner deletes them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AttachmentSyncTest {
    private lateinit var server: AccountServer
    /**
     * Two devices: a is the phone here, b joins as the tablet in one test.
     */
    private val devices = TwoDevices()
    private val phone = devices.a
    /**
     * JUnit builds a new test instance per test, so each test starts with its own transfer manager
     * and fresh server.
     */
    private val files = FileTransferManager(phone.context, phone.keys, phone.prefs)
    private val credentials = StandInCredentialManager(PasskeyStandIn())

    @Before
    fun start() {
        server = AccountServer(0).start()
    }

    @After
    fun stop() = server.stop()

    /** A registered account holding one 20,000-byte file the phone sent, and its sync key of epoch 1. */
    private fun session(): AttachmentSyncSession = runBlocking {
        val api = AccountApi(server.url(), phone.keys)
        val ceremony = api.registerAccount("Ana", "Phone")
        val passkey = credentials.createCredential(RuntimeEnvironment.getApplication(), CreatePublicKeyCredentialRequest(ceremony.requestJson))
        val accountId = api.completeRegistration(ceremony, "Phone", (passkey as CreatePublicKeyCredentialResponse).registrationResponseJson).accountId
        // The same derivation the tablet uses below, so both hold the same key for epoch 1.
        phone.keys.saveAccountSyncKey(accountId, 1L, MessageDigest.getInstance("SHA-256").digest(accountId.toByteArray()))
        val source = File(phone.context.cacheDir, "photo.bin").apply { writeBytes(ByteArray(20_000) { (it % 251).toByte() }) }
        // Prepared as an outgoing file to this peer, which makes it a pending candidate for
        // upload.
        files.prepare(Uri.fromFile(source), "0102030405060708")
        // The second policy flag is off, which keeps uploads to Wi-Fi. The cellular run below
        // depends on it.
        AttachmentSyncSession(phone.context, phone.keys, api, files, files.vault, accountId, AttachmentSyncPolicy(true, false), AttachmentNetwork.WIFI)
    }

    @Test
    fun theFileGoesUpOnceAndItsManifestIsPublished() = runBlocking {
        val session = session()
        val outcome = runAttachmentSyncTask(session, 0)
        assertEquals(outcome.message, AttachmentSyncStatus.SYNCED, outcome.status)
        assertEquals(1, outcome.uploaded)
        // Each sealed chunk of the 20,000 bytes carries a 16-byte tag.
        assertEquals(20_000L + 16 * files.pendingCandidates().single().chunkCount, session.syncRunner.fetchSnapshot().usedBytes)
        assertEquals(1, session.uploader.readState()!!.published.size)
        // Over mobile data, with cellular not allowed, nothing is tried.
        val cellular = AttachmentSyncSession(phone.context, phone.keys, session.client, files, files.vault, session.accountId, AttachmentSyncPolicy(true, false), AttachmentNetwork.CELLULAR)
        assertEquals(AttachmentSyncStatus.WAITING_FOR_WIFI, runAttachmentSyncTask(cellular, 0).status)
        // A second run finds the file published and sends nothing.
        assertEquals(0, runAttachmentSyncTask(session, 0).uploaded)
    }

    @Test
    fun thePrunerDeletesThePublishedBlob() = runBlocking {
        val session = session()
        runAttachmentSyncTask(session, 0)
        // Reports one deleted blob, and the server's used bytes drop to 0.
        assertEquals(1, pruneBlobs(session))
        assertEquals(0L, session.syncRunner.fetchSnapshot().usedBytes)
        assertEquals(0, session.uploader.readState()!!.published.size)
    }

    @Test
    fun theOtherDeviceGetsTheManifestAndDownloadsTheFile() = runBlocking {
        val session = session()
        runAttachmentSyncTask(session, 0)
        // The tablet signs in to the same account, the phone approves it, and it holds the sync key too.
        val tablet = devices.b
        val tabletApi = AccountApi(server.url(), tablet.keys)
        val signIn = tabletApi.fetchAuthOptions()
        val response = credentials.getCredential(RuntimeEnvironment.getApplication(), GetCredentialRequest(listOf(GetPublicKeyCredentialOption(signIn.requestJson))))
        tabletApi.authenticate(signIn, (response.credential as PublicKeyCredential).authenticationResponseJson)
        // Named pairing request, root approval, then the unnamed call that opens the tablet's
        // device session.
        tabletApi.pairDevice(session.accountId, "Tablet")
        session.client.approveDevicePairing(session.accountId, session.client.listDevicePairings(session.accountId).single())
        tabletApi.pairDevice(session.accountId)
        tablet.keys.saveAccountSyncKey(session.accountId, 1L, MessageDigest.getInstance("SHA-256").digest(session.accountId.toByteArray()))
        val tabletFiles = FileTransferManager(tablet.context, tablet.keys, tablet.prefs)
        val tabletSession = AttachmentSyncSession(tablet.context, tablet.keys, tabletApi, tabletFiles, tabletFiles.vault, session.accountId, AttachmentSyncPolicy(true, false), AttachmentNetwork.WIFI)

        val filter = loadAttachmentBlob(tabletSession, null)
        val events = tabletSession.syncRunner.fetchEvents(0L, 262144).events.map { it as ContactsSyncRemoteEvent }
        // The single event on the server is the file's manifest, and the filter accepts it.
        assertEquals(listOf(true), events.map { filter.matches(it) })
        assertEquals(1, filter.acceptedCount)
        val manifest = tabletSession.uploader.readState()!!.remote.values.single()
        // The manifest names the same file the phone prepared.
        assertEquals(files.pendingCandidates().single().fileIdHex, VaultSyncCodec.toHex(manifest.fileId))

        // The collector downloads the blob and stores every sealed chunk, authenticated, in the tablet's vault.
        assertEquals(listOf(AttachmentSyncStatus.SYNCED), collectPendingAttachments(tabletSession).map { it.status })
        // Every vault chunk the manifest counts must be present on the tablet.
        assertEquals(manifest.vaultChunkCount, tabletFiles.vault.presentChunkIndices(FileId(manifest.fileId)).size)
    }

    @Test
    fun aCancelledRunEndsWithoutAFailedOutcome() = runBlocking {
        val session = session()
        var outcome: AttachmentSyncOutcome? = null
        // The job cancels itself before running the task, so no outcome is ever assigned.
        // Cancelling the child does not cancel runBlocking, so join() returns.
        launch { cancel(); outcome = runAttachmentSyncTask(session, 0) }.join()
        assertNull(outcome)
    }
}
