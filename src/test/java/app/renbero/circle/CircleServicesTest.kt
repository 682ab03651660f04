package app.renbero.circle

import android.net.Uri
import app.renbero.circle.CircleMember.Companion.frame
import app.renbero.circle.CircleMember.Companion.hex
import app.renbero.mesh.TestRadio
import app.renbero.shared.circle.CircleContentEnvelopeCodec
import app.renbero.shared.circle.CircleContentKind
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleTransportKind
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.TrustRequestDirection
import app.renbero.stubs.AndroidKeyStoreStub
import app.renbero.stubs.BleRadioStub
import io.mockk.every
import java.io.File
import kotlinx.coroutines.runBlocking
import io.mockk.spyk
import io.mockk.unmockkAll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Three phones over the BLE radio stand-in, each with its circle stores and services as RenbeRoApp joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [BleRadioStub::class])
class CircleServicesTest {
    private lateinit var owner: CircleMember
    private lateinit var bea: CircleMember
    private lateinit var cai: CircleMember
    /**
     * A getter, not a stored list: the members are lateinit and set only in the Before method.
     */
    private val phones get() = listOf(owner.phone, bea.phone, cai.phone)

    @Before
    fun nearby() {
        AndroidKeyStoreStub.install()
        TestRadio.switchOn()
        owner = CircleMember("owner", "AA:00:00:00:00:11")
        bea = CircleMember("bea", "AA:00:00:00:00:12")
        cai = CircleMember("cai", "AA:00:00:00:00:13")
        phones.forEach { it.start() }
        // Every ordered pair subscribes, so each phone hears the other two.
        for (a in phones) for (b in phones) if (a !== b) TestRadio.subscribe(a, b)
        // Setup waits until each phone has authenticated announces from both others.
        assertTrue(TestRadio.run(phones) {
            phones.all { a -> a.engine.peers.value.count { it.authenticatedAnnounce } == 2 }
        })
    }

    @After
    fun away() {
        // The spy on the owner's mesh is cleared before the phones are disposed.
        unmockkAll()
        listOf(owner, bea, cai).forEach { it.dispose() }
    }

    /** The owner shows an invite QR and its short code; [joiner] scans it, types the code, and the owner approves. */
    private fun join(joiner: CircleMember, circleId: CircleId): CircleEnrollmentResult {
        val (started, invite) = owner.enrollment.startInvite(circleId)
        assertEquals(CircleEnrollmentResult.CREATED, started)
        val candidate = joiner.enrollment.inspect(invite!!.enrollmentBundle)!!
        assertEquals(circleId, candidate.circleId)
        assertEquals(CircleEnrollmentResult.JOIN_REQUEST_SENT, joiner.enrollment.confirmAndRequestJoin(candidate, invite.sas))
        // The owner can approve only after the join request has reached it.
        assertTrue(TestRadio.run(phones) { owner.enrollment.pendingJoins().isNotEmpty() })
        val approved = owner.enrollment.approvePendingJoin(owner.enrollment.pendingJoins().single().id)
        // Approval may issue a new epoch; the joiner counts as joined only once it holds that
        // epoch's key.
        val epoch = owner.state.currentManifest(circleId)!!.epoch
        assertTrue(TestRadio.run(phones) { joiner.state.epochKey(circleId, epoch) != null })
        return approved
    }

    private fun texts(member: CircleMember, circleId: CircleId) =
        member.messaging.messages(circleId).filter { it.kind == CircleContentKind.TEXT }.map { it.copyBody().decodeToString() }

    @Test
    fun createInviteJoinApproveThenTextAndFileReferenceOpenOnTheOtherSide() {
        val (created, circleId) = owner.enrollment.createCircle()
        assertEquals(CircleEnrollmentResult.CREATED, created)
        assertEquals(CircleEnrollmentResult.APPROVED, join(bea, circleId!!))
        assertEquals(2, bea.enrollment.membersOf(circleId).size)

        assertEquals(CircleMessageSendResult.SENT, bea.messaging.sendText(circleId, " hello circle "))
        // The leading and trailing spaces are gone on the receiving side.
        assertTrue(TestRadio.run(phones) { texts(owner, circleId) == listOf("hello circle") })

        val fileId = ByteArray(16) { it.toByte() }
        assertEquals(CircleMessageSendResult.SENT, owner.messaging.sendFileReference(circleId, fileId, ByteArray(32) { 7 }))
        assertTrue(TestRadio.run(phones) { bea.messaging.fileReferences(circleId).isNotEmpty() })
        val reference = bea.messaging.fileReferences(circleId).single()
        assertEquals(fileId.hex(), reference.logicalFileIdHex)
        // The reference names the owner, who sent it, not Bea.
        assertEquals(owner.peerHex, reference.senderPeerHex)

        // Both phones restart: circle, keys and messages are read back, and the circle goes on.
        owner.restart()
        bea.restart()
        assertEquals(CircleMessageSendResult.SENT, owner.messaging.sendText(circleId, "after restart"))
        assertTrue(TestRadio.run(phones) { texts(bea, circleId) == listOf("hello circle", "after restart") })
    }

    @Test
    fun aRemovedMemberCannotOpenNewContentAndAMissedEpochKeyIsRecovered() {
        val circleId = owner.enrollment.createCircle().second!!
        join(bea, circleId)
        join(cai, circleId)

        // Removing Bea rotates the epoch; the key queued for Cai is lost on the way.
        val lossy = spyk(owner.mesh)
        every { lossy.sendCircleControlMessage(any(), any()) } answers { owner.mesh.sendCircleControlMessage(firstArg(), secondArg()) }
        every { lossy.queueCircleControlMessage(any(), any(), any()) } answers {
            if (firstArg<ByteArray>().hex() == cai.peerHex) ByteArray(16)
            else owner.mesh.queueCircleControlMessage(firstArg(), secondArg(), thirdArg())
        }
        // A separate enrollment service on the spy that shares the owner's stores, so only this
        // removal goes through the lossy mesh.
        val removal = CircleEnrollmentService(owner.identity, lossy, owner.state, owner.dispatcher, owner.inbox, owner.tracker, owner.invites)
        assertEquals(CircleEnrollmentResult.MEMBER_REMOVED, removal.removeMember(circleId, bea.rootId))
        val epoch = owner.state.currentManifest(circleId)!!.epoch
        assertTrue(TestRadio.run(phones) { cai.state.currentManifest(circleId)?.epoch == epoch })
        // Cai received the new manifest but not its key.
        assertNull(cai.state.epochKey(circleId, epoch))

        // The request is queued; the owner answers it through the recovery handler bound on its
        // dispatcher.
        assertEquals(CircleEpochKeyRecoveryRequestStatus.QUEUED, cai.enrollment.requestEpochKeyRecovery(circleId).status)
        assertTrue(TestRadio.run(phones) { cai.state.epochKey(circleId, epoch) != null })

        assertEquals(CircleMessageSendResult.SENT, owner.messaging.sendText(circleId, "after removal"))
        assertTrue(TestRadio.run(phones) { texts(cai, circleId) == listOf("after removal") })
        // Even handed the envelope, Bea has no key for the new epoch and cannot open it.
        val sent = owner.messaging.messages(circleId).single()
        // Built from the owner's stored envelope of its only message in the circle.
        val envelope = frame(CircleTransportKind.CONTENT_ENVELOPE, CircleContentEnvelopeCodec.encode(owner.content.envelope(circleId, sent.contentId)!!))
        assertNull(bea.state.epochKey(circleId, epoch))
        // Anything other than APPLIED holds here, whether the frame is queued or rejected.
        assertNotEquals(CircleControlDispatchResult.APPLIED, bea.dispatcher.dispatch(owner.peerHex, envelope, 1L))
        assertTrue(texts(bea, circleId).isEmpty())
    }

    @Test
    fun aGroupFileIsOfferedToTheMemberUnderItsReferenceAcceptedAndCompleted() = runBlocking {
        val circleId = owner.enrollment.createCircle().second!!
        join(bea, circleId)
        // Files go only to a peer with a files consent: the owner asks, Bea approves.
        assertTrue(owner.mesh.requestTrust(bea.peerHex, setOf(TrustCapability.FILES)))
        assertTrue(TestRadio.run(phones) { bea.mesh.trustRequests.value.any { it.direction == TrustRequestDirection.INCOMING } })
        assertTrue(bea.mesh.approveTrustRequest(bea.mesh.trustRequests.value.single().idHex, setOf(TrustCapability.FILES)))
        assertTrue(TestRadio.run(phones) { owner.mesh.hasActiveTrust(bea.peerHex, TrustCapability.FILES) })
        val file = File(owner.context.cacheDir, "group.bin").apply { writeBytes(ByteArray(3000) { it.toByte() }) }

        assertEquals(CircleGroupFileResult.QUEUED, owner.groupFiles.send(circleId, Uri.fromFile(file)))
        // The offer must carry a file id before it can be accepted.
        assertTrue(TestRadio.run(phones) { bea.groupFiles.incomingDeliveries(circleId).singleOrNull()?.fileId != null })
        val incoming = bea.groupFiles.incomingDeliveries(circleId).single()
        assertEquals("group.bin", incoming.displayName)
        assertTrue(bea.groupFiles.acceptIncoming(incoming.fileId!!))
        // Every chunk arrives over the radio: the copy completes on both sides.
        assertTrue(TestRadio.run(phones, timeoutMs = 20_000) {
            bea.groupFiles.incomingDeliveries(circleId).single().completed && owner.groupFiles.deliveries(circleId).single().deliveredDevices == 1
        })
        val sent = owner.groupFiles.deliveries(circleId).single()
        // Bea is the only other member, so one device is prepared and one targeted.
        assertEquals(listOf("group.bin", 1, 1), listOf(sent.displayName, sent.preparedDevices, sent.targetDevices))
        // Sender and receiver must agree on the logical file id of the reference.
        assertEquals(incoming.logicalFileIdHex, sent.logicalFileIdHex)
    }
}
