/*
 * Tests a member's circle control dispatcher on manifest, epoch-key and content frames sent by the
 * owner. Frames that cannot apply yet are parked in an inbox that survives a restart, unreadable
 * bytes are rejected, and once the anchoring manifest applies, the frames parked behind it follow
 * in epoch order. The owner issues epochs with issueEpoch and seals keys and content. The member
 * takes each frame through dispatcher.dispatch(from, bytes, nowMs), and restart() rebuilds its
 * state so the asserts also cover what was persisted. Both members are built fresh before each
 * test and disposed after it.
 */
package app.renbero.circle

import android.app.Application
import app.renbero.circle.CircleMember.Companion.frame
import app.renbero.circle.CircleMember.Companion.hex
import app.renbero.circle.CircleMember.Companion.manifestFrame
import app.renbero.circle.CircleMember.Companion.sha256
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.shared.circle.CircleContent
import app.renbero.shared.circle.CircleContentEnvelopeCodec
import app.renbero.shared.circle.CircleContentId
import app.renbero.shared.circle.CircleContentKind
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleManifest
import app.renbero.shared.circle.CircleManifestCodec
import app.renbero.shared.circle.CircleManifestIssuer
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleTransportKind
import app.renbero.stubs.AndroidKeyStoreStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CircleControlDispatcherTest {
    private lateinit var owner: CircleMember
    private lateinit var member: CircleMember

    /**
     * The keystore stub goes in before either member is built, and meets links the member to the
     * owner before any frame is dispatched.
     */
    @Before
    fun members() {
        AndroidKeyStoreStub.install()
        owner = CircleMember("owner", "AA:00:00:00:00:01")
        member = CircleMember("member", "AA:00:00:00:00:02")
        member.meets(owner)
    }

    /**
     * Both members are disposed after every test, so no state carries into the next one.
     */
    @After
    fun away() = listOf(owner, member).forEach { it.dispose() }

    @Test
    fun framesArrivingOutOfOrderWaitInTheInboxAcrossARestartAndForgedOnesNeverApply() {
        // A random 16-byte circle id gives each test its own circle.
        val circleId = CircleId(NoiseCrypto.secureRandomBytes(16))
        val team = listOf(owner.asMember(CircleRole.OWNER), member.asMember(CircleRole.MEMBER))
        // The owner issues epochs 1, 2 and 3 in turn for the same team, at times 1000, 2000 and
        // 3000; the member has seen none of them yet.
        val m1 = owner.issueEpoch(circleId, team, 1_000L)
        val m2 = owner.issueEpoch(circleId, team, 2_000L)
        val m3 = owner.issueEpoch(circleId, team, 3_000L)
        // All frames are attributed to the owner's peer id.
        val from = owner.peerHex

        // The key and a later manifest come before the manifest that anchors the circle.
        assertEquals(CircleControlDispatchResult.QUEUED, member.dispatcher.dispatch(from, owner.keyFrameFor(member, m1), 10L))
        // The third-epoch manifest cannot apply without its predecessors, so it is parked as well.
        assertEquals(CircleControlDispatchResult.QUEUED, member.dispatcher.dispatch(from, manifestFrame(m3), 11L))
        // Three bytes are not a frame: this one is REJECTED and not kept, which is why exactly two
        // entries are pending after the restart.
        assertEquals(CircleControlDispatchResult.REJECTED, member.dispatcher.dispatch(from, byteArrayOf(1, 2, 3), 12L))
        member.restart()
        assertEquals(2, member.dispatcher.pendingCount())
        // Inbox entries are keyed by the hex SHA-256 of the raw frame bytes, and the m3 manifest,
        // parked second, is the last in the snapshot.
        assertEquals(sha256(manifestFrame(m3)).hex(), member.inbox.snapshot().last().id)

        // The first manifest and its key anchor the circle over the direct link.
        assertEquals(CircleControlDispatchResult.APPLIED, member.dispatcher.dispatch(from, manifestFrame(m1), 13L))
        // Applying m1 also consumed the parked epoch-1 key, so the member ends up holding the same
        // key bytes as the owner.
        assertEquals(1L, member.state.currentManifest(circleId)?.epoch)
        assertArrayEquals(owner.state.epochKey(circleId, 1L), member.state.epochKey(circleId, 1L))

        // A second-epoch manifest with a broken signature is parked, never applied.
        val forged = CircleManifestCodec.encode(m2).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        // The altered bytes are still parked rather than rejected, and the current epoch stays 1.
        assertEquals(CircleControlDispatchResult.QUEUED, member.dispatcher.dispatch(from, frame(CircleTransportKind.MANIFEST, forged), 14L))
        assertEquals(1L, member.state.currentManifest(circleId)?.epoch)

        // The real one applies and lets the parked third epoch follow.
        assertEquals(CircleControlDispatchResult.APPLIED, member.dispatcher.dispatch(from, manifestFrame(m2), 15L))
        // The genuine m2 applies, and the parked m3 then applies on top of it, moving straight to
        // epoch 3.
        assertEquals(3L, member.state.currentManifest(circleId)?.epoch)
        // One frame remains pending after the chain has moved on.
        assertEquals(1, member.dispatcher.pendingCount())

        member.restart()
        // After a restart the summary holds epoch 3, the 2 team members, and keys for epoch 1
        // only, because m1's key frame is the only one ever dispatched to the member.
        assertEquals(listOf(CircleStateSummary(circleId, 3L, 2, listOf(1L))), member.state.snapshot())
    }

    @Test
    fun aSecondManifestForAStoredEpochLeavesTheStoredManifestAndItsKey() {
        // This test only needs the owner, who commits a rival manifest into its own state.
        val circleId = CircleId(NoiseCrypto.secureRandomBytes(16))
        val team = listOf(owner.asMember(CircleRole.OWNER))
        owner.issueEpoch(circleId, team, 1_000L)
        val m2 = owner.issueEpoch(circleId, team, 2_000L)
        // Kept so the asserts can show that epoch 2's key is untouched after the refused commit.
        val key2 = owner.state.epochKey(circleId, 2L)

        // Another epoch 2 on the same parent, as a second rotation begun from epoch 1 issues it.
        val rival = CircleManifestIssuer.issue(
            CircleManifest(circleId, 2L, m2.copyPreviousManifestHash(), 2_500L, owner.rootId, m2.members, ByteArray(0)),
            owner.identity::signWithIdentity,
        )
        // The rival gets a fresh 32-byte epoch key, sealed against the rival manifest's SHA-256
        // and signed by the owner's identity.
        val envelope = CircleEpochKeyCrypto.seal(
            circleId, 2L, owner.serial, sha256(CircleManifestCodec.encode(rival)), owner.rootId,
            owner.identity.staticPublicKey(), NoiseCrypto.secureRandomBytes(32), owner.identity::signWithIdentity,
        )
        // The commit returns false because epoch 2 is already stored, and the stored manifest and
        // key stay byte for byte as before.
        assertFalse(owner.state.commitManifestWithEpochKey(rival, envelope, owner.rootId, owner.identity.staticPrivateKey()))
        assertArrayEquals(CircleManifestCodec.encode(m2), CircleManifestCodec.encode(owner.state.currentManifest(circleId)!!))
        assertArrayEquals(key2, owner.state.epochKey(circleId, 2L))
    }

    @Test
    fun contentSealedUnderAnEpochKeyOpensForTheMemberAndStaysAfterARestart() {
        val circleId = CircleId(NoiseCrypto.secureRandomBytes(16))
        val team = listOf(owner.asMember(CircleRole.OWNER), member.asMember(CircleRole.MEMBER))
        val m1 = owner.issueEpoch(circleId, team, 1_000L)
        // The key frame comes first and the manifest second; their results aren't checked here,
        // the first test covers that order.
        member.dispatcher.dispatch(owner.peerHex, owner.keyFrameFor(member, m1), 10L)
        member.dispatcher.dispatch(owner.peerHex, manifestFrame(m1), 11L)

        // The text is sealed under the epoch-1 key, bound to the SHA-256 of m1, with a random
        // 12-byte nonce, and signed by the owner.
        val envelope = CircleContentCrypto.seal(
            CircleContent(circleId, 1L, owner.serial, CircleContentId(NoiseCrypto.secureRandomBytes(16)), 20L,
                CircleContentKind.TEXT, "hello circle".encodeToByteArray()),
            owner.state.epochKey(circleId, 1L)!!,
            sha256(CircleManifestCodec.encode(m1)),
            NoiseCrypto.secureRandomBytes(12),
            owner.identity::signWithIdentity,
        )
        // The owner commits its own copy, so both sides hold the content.
        assertEquals(true, owner.content.commit(envelope))
        val contentFrame = frame(CircleTransportKind.CONTENT_ENVELOPE, CircleContentEnvelopeCodec.encode(envelope))
        // The member opens the same envelope sent as a CONTENT_ENVELOPE frame, which needs the
        // epoch-1 key it received above.
        assertEquals(CircleControlDispatchResult.APPLIED, member.dispatcher.dispatch(owner.peerHex, contentFrame, 21L))

        // Both sides restart, and each must still hold exactly one item with the original body.
        owner.restart()
        member.restart()
        for (side in listOf(owner, member)) {
            assertEquals("hello circle", side.content.snapshot(circleId).single().copyBody().decodeToString())
        }
    }

}
