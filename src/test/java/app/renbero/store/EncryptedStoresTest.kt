/*
 * Checks that the encrypted stores hand back what they were given when a new instance is built
 * over the same blob, and how each store refuses corrupt records. Disk-backed tests use
 * EncryptedBlobStore blobs named per test in the Robolectric application context, with the
 * keystore stub installed before each test, while others use MemoryBlobStore. Party bundles a
 * Noise key pair, an Ed25519 key pair and the peer id derived from the Noise public key.
 * signedRequest builds a signed trust request from one party to another, and the acceptance test
 * reuses it as the base for every later control message.
 */
package app.renbero.store

import android.app.Application
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustActorRole
import app.renbero.shared.trust.TrustCapability
import app.renbero.shared.trust.TrustControlCodec
import app.renbero.shared.trust.TrustControlKind
import app.renbero.shared.trust.TrustControlMessage
import app.renbero.shared.trust.TrustProofMethod
import app.renbero.shared.trust.TrustTranscript
import app.renbero.stubs.AndroidKeyStoreStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptedStoresTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The peer id is derived from the Noise public key, which the contact store also checks when
     * it loads.
     */
    private class Party {
        val noise = NoiseCrypto.generateKeyPair()
        val signing = Ed25519Keys.generateKeyPair()
        val peerId: ByteArray = NoiseCrypto.peerIdFromStatic(noise.publicKey)
    }

    @Before
    fun keystore() = AndroidKeyStoreStub.install()

    /**
     * Each call opens a new store over the named blob, which is how a test reloads from storage.
     */
    private fun blob(name: String) = EncryptedBlobStore(context, name)

    /**
     * Every field except the two parties' keys and ids and the time is fixed; the request is valid
     * for 60 seconds from now and asks only for CHAT.
     */
    private fun signedRequest(from: Party, to: Party, now: Long): TrustControlMessage {
        val unsigned = TrustControlMessage(
            TrustControlKind.REQUEST, TrustActorRole.REQUESTER, ByteArray(16) { 7 },
            from.peerId, from.noise.publicKey, from.signing.publicKey,
            to.peerId, to.noise.publicKey, to.signing.publicKey,
            now, now + 60_000L, setOf(TrustCapability.CHAT), TrustProofMethod.NONE,
            ByteArray(16) { 3 }, ByteArray(32),
        )
        // The signature is made over the codec's signing input of the unsigned message, then
        // copied in.
        return unsigned.copy(signature = Ed25519Keys.sign(from.signing.privateKey, TrustControlCodec.signingInput(unsigned)))
    }

    @Test
    fun outboxCourierBagContactsAndTrustRequestsLoadBack() {
        val me = Party()
        val peer = Party()
        // The outbox and the courier bag store the same 8-byte id and sealed payload under
        // separate blobs.
        val id = ByteArray(8) { 1 }
        val sealed = SealedBox.seal(peer.noise.publicKey, "mail".toByteArray())
        assertTrue(SealedOutbox(blob("outbox")).enqueue(id, peer.peerId, sealed) is OutboxEnqueueResult.Ok)
        assertTrue(CourierBag(blob("courier")).offer(id, peer.peerId, sealed, CourierBag.ORIGIN_COPIES_LEFT) is CourierOfferResult.Ok)
        assertTrue(TrustedContactStore(blob("contacts")).markVerified(peer.peerId, peer.noise.publicKey, peer.signing.publicKey))
        val now = System.currentTimeMillis()
        val request = signedRequest(me, peer, now)
        assertTrue(TrustConsentStore(me.peerId, blob("trust")).recordRequest(request))

        val reloaded = SealedOutbox(blob("outbox")).forPeer(peer.peerId).single().sealedPayload
        assertArrayEquals("mail".toByteArray(), SealedBox.open(peer.noise.privateKey, reloaded))
        // Only the peer's private key opens the reloaded payload; the sender's own key fails.
        assertTrue(runCatching { SealedBox.open(me.noise.privateKey, reloaded) }.isFailure)
        assertEquals(2, CourierBag(blob("courier")).forDest(peer.peerId).single().copiesLeft)
        assertTrue(
            TrustedContactStore(blob("contacts"))
                .isVerifiedIdentity(peer.peerId, NoiseCrypto.fingerprint(peer.noise.publicKey), peer.noise.publicKey),
        )
        // A new store reads the request back by its id as an outgoing request that is still
        // pending.
        val record = TrustConsentStore(me.peerId, blob("trust")).get(request.requestId)!!
        assertEquals(TrustRequestDirection.OUTGOING, record.direction)
        assertEquals(TrustRequestStatus.PENDING, record.status)
        // peerId(me) gives the other side of the request, here the recipient.
        assertArrayEquals(peer.peerId, record.peerId(me.peerId))
    }

    @Test
    fun aSyncedContactKeepsWhatSyncGaveItAcrossReload() {
        val peer = Party()
        assertTrue(TrustedContactStore(blob("synced")).putSynced(peer.peerId, peer.noise.publicKey, peer.signing.publicKey, true, "Bea", "Pixel"))
        val reloaded = TrustedContactStore(blob("synced")).get(peer.peerId)!!
        // The remote-verified flag, profile name and device name given by sync all survive the
        // reload, along with the signing key.
        assertEquals(listOf(true, "Bea", "Pixel"), listOf(reloaded.remoteVerified, reloaded.profileName, reloaded.deviceName))
        assertArrayEquals(peer.signing.publicKey, reloaded.signingPublic)
    }

    @Test
    fun aSecondAcceptanceNeedsItsOwnProofAckBeforeTheGrant() {
        val me = Party()
        val peer = Party()
        val now = System.currentTimeMillis()
        val request = signedRequest(me, peer, now)
        // ACK is signed as the requester with no capabilities, and every other kind as the
        // recipient with the request's capabilities; the nonce byte tells the messages apart, and
        // the transcript defaults to 32 zero bytes.
        fun signed(by: Party, kind: TrustControlKind, method: TrustProofMethod, nonce: Byte, transcript: ByteArray = ByteArray(32)): TrustControlMessage {
            val role = if (kind == TrustControlKind.ACK) TrustActorRole.REQUESTER else TrustActorRole.RECIPIENT
            val caps = if (kind == TrustControlKind.ACK) emptySet() else request.capabilities
            val unsigned = request.copy(kind = kind, actorRole = role, capabilities = caps, proofMethod = method,
                nonce = ByteArray(16) { nonce }, transcriptSha256 = transcript, signature = ByteArray(0))
            return unsigned.copy(signature = Ed25519Keys.sign(by.signing.privateKey, TrustControlCodec.signingInput(unsigned)))
        }
        val first = signed(peer, TrustControlKind.ACCEPT, TrustProofMethod.DIRECT_CONSENT, 1)
        val second = signed(peer, TrustControlKind.ACCEPT, TrustProofMethod.DIRECT_CONSENT, 2)
        // The transcript digest is the SHA-256 of the request together with one acceptance, so
        // each acceptance has its own digest.
        fun digest(acceptance: TrustControlMessage) = MessageDigest.getInstance("SHA-256").digest(TrustTranscript.input(request, acceptance))
        val store = TrustConsentStore(me.peerId, blob("trust-reaccept"))
        assertTrue(store.recordRequest(request))
        assertTrue(store.recordAcceptance(first))
        // This ACK carries the first acceptance's digest and is accepted.
        assertTrue(store.recordProofAck(signed(me, TrustControlKind.ACK, TrustProofMethod.DIRECT_CONSENT, 3, digest(first))))
        assertTrue(store.recordAcceptance(second))
        // The ACK was for the first acceptance: the grant of the second waits for its own ACK.
        assertFalse(store.activateGrant(signed(peer, TrustControlKind.GRANT, TrustProofMethod.DIRECT_CONSENT, 4, digest(second))))
        // The refused grant leaves no bad record behind: a new store over the same blob loads as
        // healthy.
        assertTrue(TrustConsentStore(me.peerId, blob("trust-reaccept")).isHealthy)
    }

    @Test
    fun aBlockOrMuteWithAnEndLiftsOnceItHasPassedAlsoAfterReload() {
        // Three ids: one whose block and mute end in the future, one whose end has already passed,
        // and one with no end at all.
        val (ahead, passed, lasting) = listOf("0102030405060708", "1112131415161718", "2122232425262728")
        val blob = MemoryBlobStore()
        val now = System.currentTimeMillis()
        PeerSafetyStore(blob).apply {
            assertTrue(setBlocked(ahead, true, now + 3_600_000L) && setMuted(ahead, true, now + 900_000L))
            // An end 1 ms in the past is accepted as a write but does not count as blocked or
            // muted when read back.
            assertTrue(setBlocked(passed, true, now - 1L) && setMuted(passed, true, now - 1L))
            assertTrue(setBlocked(lasting, true) && setMuted(lasting, true))
        }
        val reloaded = PeerSafetyStore(blob)
        assertTrue(reloaded.isBlocked(ahead) && reloaded.isMuted(ahead) && reloaded.isBlocked(lasting) && reloaded.isMuted(lasting))
        // After the reload the passed id reads as neither blocked nor muted, while the other two
        // stay both.
        assertFalse(reloaded.isBlocked(passed) || reloaded.isMuted(passed))
    }

    @Test
    fun corruptRecordsAreRefusedAsEachStoreSays() {
        val me = Party()
        val peer = Party()
        // Trust store: one bad record makes the whole store unhealthy and empty.
        val trust = blob("trust-bad").also { it.write("trust-consent-store-v1\nOUTGOING|PENDING|garbage|-|-|-|-\n") }
        val consents = TrustConsentStore(me.peerId, trust)
        assertFalse(consents.isHealthy)
        assertTrue(consents.snapshot(0L).isEmpty())
        // The unhealthy store holds nothing and refuses new requests too.
        assertFalse(consents.recordRequest(signedRequest(me, peer, System.currentTimeMillis())))

        // Contacts: a verified line whose key does not derive its peer id is dropped, the rest load.
        val contacts = MemoryBlobStore()
        TrustedContactStore(contacts).markVerified(peer.peerId, peer.noise.publicKey, peer.signing.publicKey)
        // The copy replaces the peer id with one the stored key does not derive, so that copied
        // line is dropped at load and only the genuine contact remains.
        val forged = contacts.read().replaceFirst(peer.peerId.toHex(), "0000000000000000")
        contacts.write(contacts.read() + "\n" + forged)
        assertArrayEquals(peer.peerId, TrustedContactStore(contacts).snapshot().single().peerId)

        // Outbox: a line with bad hex is skipped.
        val outbox = MemoryBlobStore("v1|zz|0102030405060708|${System.currentTimeMillis()}|0|00\n")
        assertEquals(0, SealedOutbox(outbox).size())

        // Private commit journal: a bad line makes it unhealthy until a clear rewrites it.
        val journal = PrivateChatCommitJournal(MemoryBlobStore("garbage"))
        assertFalse(journal.storageHealthy)
        assertTrue(journal.clear())
        val chat = PendingPrivateChat(peer.peerId.toHex(), "0102030405060708", "hi", 3, null, null, false, 1L)
        assertEquals(PrivateChatStageResult.STAGED, journal.stage(chat))
    }
}
