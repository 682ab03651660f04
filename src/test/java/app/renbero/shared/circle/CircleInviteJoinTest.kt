package app.renbero.shared.circle

import app.renbero.shared.TestKey
import app.renbero.shared.bytes
import app.renbero.shared.flipped
import app.renbero.shared.sha256
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.verifyEd25519
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class CircleInviteJoinTest {
    private val owner = Person(1, CircleRole.OWNER)
    private val admin = Person(2, CircleRole.ADMIN)
    private val member = Person(3, CircleRole.MEMBER)
    private val people = listOf(owner, admin, member)
    private val current = signedManifest(1, ZERO_HASH, owner, people.map { it.member() })
    private val validator = CircleInviteValidator(::sha256, ::verifyEd25519)
    private val joinerRoot = TestKey(10)
    private val joinerDevice = TestKey(11)
    private val joinerSerial = DeviceSerial(bytes(16, 10))
    private val now = 30_000L

    private fun invite(
        inviter: Person = owner,
        role: CircleRole = CircleRole.MEMBER,
        epoch: Long = 1,
        manifestHash: ByteArray = current.hash(),
        circleId: CircleId = CIRCLE,
        serial: DeviceSerial = inviter.serial,
        signWith: TestKey = inviter.key,
    ): CircleInvite {
        // Built twice. The signed bytes come from a copy with an empty signature, and the real
        // signature then goes into an otherwise identical invite.
        fun build(signature: ByteArray) =
            CircleInvite(circleId, epoch, manifestHash, inviter.rootId, serial, role, 5_000, 65_000, bytes(16, 5), signature)
        return build(signWith.sign(CircleInviteCodec.encodeForSigning(build(ByteArray(0)))))
    }

    private fun request(
        invite: CircleInvite,
        role: CircleRole = invite.offeredRole,
        requestedAtMs: Long = 10_000,
        challenge: ByteArray = invite.copyChallenge(),
        rootKey: TestKey = joinerRoot,
        serial: DeviceSerial = joinerSerial,
        inviteHash: ByteArray = sha256(CircleInviteCodec.encode(invite)),
        deviceSigner: TestKey = joinerDevice,
        rootSigner: TestKey = rootKey,
    ): CircleJoinRequest {
        fun build(device: ByteArray, root: ByteArray) = CircleJoinRequest(
            CIRCLE, inviteHash, rootKey.publicKey, serial, joinerDevice.publicKey, bytes(32, 111),
            role, requestedAtMs, challenge, device, root,
        )
        // The device signature covers the request with both signatures empty.
        val device = deviceSigner.sign(CircleJoinRequestCodec.encodeForDeviceSigning(build(ByteArray(0), ByteArray(0))))
        // The root signature covers the request carrying the device signature, so the device must
        // sign first. Re-signing the device part afterwards would void the root signature.
        return build(device, rootSigner.sign(CircleJoinRequestCodec.encodeForRootSigning(build(device, ByteArray(0)))))
    }

    @Test
    fun inviteRoundTripsAndDecodeRejectsMalformedFrames() {
        val raw = CircleInviteCodec.encode(invite())
        assertArrayEquals(raw, CircleInviteCodec.encode(CircleInviteCodec.decode(raw)!!))
        // Role offset 107 = 3 leading bytes + circle id 16 + epoch 8 + manifest hash 32 + inviter
        // root id 32 + serial 16.
        val roleAt = 3 + 16 + 8 + 32 + 32 + 16
        // Decode itself refuses an offered OWNER role, before any validation.
        mapOf(
            "bad magic" to raw.flipped(1),
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
            "unknown role" to raw.copyOf().also { it[roleAt] = 9 },
            "owner offered" to raw.copyOf().also { it[roleAt] = CircleRole.OWNER.wire.toByte() },
        ).forEach { (name, bytes) -> assertNull(name, CircleInviteCodec.decode(bytes)) }
    }

    @Test
    fun inviteValidatorChecksBindingWindowAuthorityAndSignature() {
        fun check(invite: CircleInvite, at: Long = now) = validator.validateInvite(current, invite, at)
        assertEquals(CircleInviteResult.ALLOWED, check(invite()))
        assertEquals(CircleInviteResult.WRONG_CIRCLE, check(invite(circleId = CircleId(bytes(16, 8)))))
        assertEquals(CircleInviteResult.WRONG_EPOCH, check(invite(epoch = 2)))
        assertEquals(CircleInviteResult.BAD_MANIFEST_HASH, check(invite(manifestHash = bytes(32, 1))))
        // The invite window is fixed at 5_000..65_000, and 65_001 is the first instant past it.
        assertEquals(CircleInviteResult.EXPIRED, check(invite(), at = 65_001))
        assertEquals(CircleInviteResult.INVITER_NOT_ADMIN, check(invite(inviter = member)))
        // An admin may invite but may only offer the plain member role.
        assertEquals(CircleInviteResult.ROLE_NOT_ALLOWED, check(invite(inviter = admin, role = CircleRole.ADMIN)))
        assertEquals(CircleInviteResult.UNKNOWN_DEVICE, check(invite(serial = DeviceSerial(bytes(16, 99)))))
        // Signed with the admin's key while naming the owner's root id and serial.
        assertEquals(CircleInviteResult.BAD_SIGNATURE, check(invite(signWith = admin.key)))
    }

    @Test
    fun joinRequestRoundTripsAndDecodeRejectsMalformedFrames() {
        val signed = request(invite())
        val raw = CircleJoinRequestCodec.encode(signed)
        assertArrayEquals(raw, CircleJoinRequestCodec.encode(CircleJoinRequestCodec.decode(raw)!!))
        val unsigned = CircleJoinRequest(
            CIRCLE, bytes(32, 1), joinerRoot.publicKey, joinerSerial, joinerDevice.publicKey, bytes(32, 2),
            CircleRole.MEMBER, 0, bytes(16, 3), ByteArray(0), ByteArray(0),
        )
        assertThrows(IllegalArgumentException::class.java) { CircleJoinRequestCodec.encode(unsigned) }
        // Role offset 163 = 3 leading bytes + circle id 16 + invite hash 32 + root key 32 + serial
        // 16 + device key 32 + a 32-byte field. The request time starts right after it, so 0x80 in
        // its top byte makes it negative.
        val roleAt = 3 + 16 + 32 + 32 + 16 + 32 + 32
        mapOf(
            "bad magic" to raw.flipped(2),
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
            "unknown role" to raw.copyOf().also { it[roleAt] = 7 },
            "negative time" to raw.copyOf().also { it[roleAt + 1] = 0x80.toByte() },
        ).forEach { (name, bytes) -> assertNull(name, CircleJoinRequestCodec.decode(bytes)) }
    }

    @Test
    fun joinValidatorChecksInviteWindowRoleChallengeMembershipAndSignatures() {
        val invite = invite()
        fun check(request: CircleJoinRequest, manifest: CircleManifest = current, inv: CircleInvite = invite) =
            validator.validateJoin(manifest, inv, request, now)
        assertEquals(CircleJoinResult.ALLOWED, check(request(invite)))
        assertEquals(CircleJoinResult.BAD_INVITE, check(request(invite, inviteHash = bytes(32, 1))))
        // Expiry is judged on the request's own time: 70_000 is past the invite's 65_000 even
        // though now is 30_000.
        assertEquals(CircleJoinResult.EXPIRED, check(request(invite, requestedAtMs = 70_000)))
        assertEquals(CircleJoinResult.WRONG_ROLE, check(request(invite, role = CircleRole.ADMIN)))
        assertEquals(CircleJoinResult.BAD_CHALLENGE, check(request(invite, challenge = bytes(16, 6))))
        // Reusing the member's root key yields the member's root id.
        assertEquals(CircleJoinResult.DUPLICATE_MEMBER, check(request(invite, rootKey = member.key)))
        assertEquals(CircleJoinResult.DUPLICATE_DEVICE, check(request(invite, serial = member.serial)))
        // Each signature is checked against its own key, so swapping a signer fails only the
        // matching check.
        assertEquals(CircleJoinResult.BAD_DEVICE_SIGNATURE, check(request(invite, deviceSigner = joinerRoot)))
        assertEquals(CircleJoinResult.BAD_ROOT_SIGNATURE, check(request(invite, rootSigner = joinerDevice)))

        // The owner plus seeds 20..38 make 20 members, which is enough for the join to be refused
        // as full.
        val full = signedManifest(1, ZERO_HASH, owner, listOf(owner.member()) + (20..38).map { Person(it, CircleRole.MEMBER).member() })
        val fullInvite = invite(manifestHash = full.hash())
        assertEquals(CircleJoinResult.CIRCLE_FULL, check(request(fullInvite), full, fullInvite))

        val proposed = validator.proposedMember(current, invite, request(invite), now)!!
        assertEquals(CircleRootId(sha256(joinerRoot.publicKey)), proposed.rootIdentityId)
        // A joiner enters at the current epoch plus one.
        assertEquals(2L, proposed.joinedEpoch)
    }

    @Test
    fun receiptIssuerAndCodecRoundTripAndRejectMalformedFrames() {
        val unsigned = CircleJoinReceipt(
            CIRCLE, bytes(32, 1), bytes(32, 2), bytes(32, 3), CircleRootId(bytes(32, 4)), joinerSerial,
            CircleRole.MEMBER, 20_000, owner.rootId, owner.serial, ByteArray(0),
        )
        val signed = CircleJoinReceiptIssuer.issue(unsigned, owner.key::sign)
        assertThrows(IllegalArgumentException::class.java) { CircleJoinReceiptIssuer.issue(signed, owner.key::sign) }
        // The issuer refuses a 10-byte signature.
        assertThrows(IllegalArgumentException::class.java) { CircleJoinReceiptIssuer.issue(unsigned) { ByteArray(10) } }
        val raw = CircleJoinReceiptCodec.encode(signed)
        val decoded = CircleJoinReceiptCodec.decode(raw)!!
        assertArrayEquals(raw, CircleJoinReceiptCodec.encode(decoded))
        // Role offset 163 = 3 leading bytes + circle id 16 + four 32-byte fields + the joiner's
        // 16-byte serial.
        val roleAt = 3 + 16 + 32 * 4 + 16
        mapOf(
            "bad magic" to raw.flipped(0),
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
            "owner accepted" to raw.copyOf().also { it[roleAt] = CircleRole.OWNER.wire.toByte() },
        ).forEach { (name, bytes) -> assertNull(name, CircleJoinReceiptCodec.decode(bytes)) }
    }

    @Test
    fun joinTransitionBindsInviteRequestReceiptAndSuccessor() {
        val transition = CircleJoinTransitionValidator(::sha256, ::verifyEd25519)
        val invite = invite()
        val request = request(invite)
        val proposed = validator.proposedMember(current, invite, request, now)!!
        // The successor is epoch 2, linked to current.hash(), and adds only the proposed member.
        // It is issued at 20_000, which receipts take as their default accepted time.
        val next = signedManifest(2, current.hash(), owner, people.map { it.member() } + proposed, issuedAtMs = 20_000)
        fun receipt(authorizer: Person = owner, acceptedAtMs: Long = next.issuedAtMs, signWith: TestKey = authorizer.key) =
            CircleJoinReceiptIssuer.issue(
                CircleJoinReceipt(
                    CIRCLE, sha256(CircleInviteCodec.encode(invite)), sha256(CircleJoinRequestCodec.encode(request)), next.hash(),
                    proposed.rootIdentityId, joinerSerial, CircleRole.MEMBER, acceptedAtMs, authorizer.rootId, authorizer.serial,
                    ByteArray(0),
                ),
                signWith::sign,
            )
        fun check(receipt: CircleJoinReceipt, successor: CircleManifest = next, req: CircleJoinRequest = request) =
            transition.validate(current, invite, req, receipt, successor, now)

        assertEquals(CircleJoinTransitionResult.ALLOWED, check(receipt()))
        assertEquals(CircleJoinTransitionResult.ALLOWED, transition.validateStoredAnchor(current, next, receipt()))
        // The receipt still hashes the original request. A request with a different challenge is
        // re-validated as a join and fails there.
        assertEquals(CircleJoinTransitionResult.BAD_JOIN, check(receipt(), req = request(invite, challenge = bytes(16, 6))))
        val otherAdded = signedManifest(2, current.hash(), owner, people.map { it.member() } + Person(40, CircleRole.MEMBER).member(joinedEpoch = 2), issuedAtMs = 20_000)
        // Same epoch and link, but a different person is added in place of the proposed joiner.
        assertEquals(CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE, check(receipt(), successor = otherAdded))
        val unlinked = signedManifest(2, bytes(32, 1), owner, people.map { it.member() } + proposed, issuedAtMs = 20_000)
        assertEquals(CircleJoinTransitionResult.BAD_PREVIOUS_HASH, check(receipt(), successor = unlinked))
        // The accepted time must equal the successor's issuedAtMs.
        assertEquals(CircleJoinTransitionResult.BAD_RECEIPT_BINDING, check(receipt(acceptedAtMs = 19_000)))
        // A plain member may not authorize a join.
        assertEquals(CircleJoinTransitionResult.UNAUTHORIZED_SIGNER, check(receipt(authorizer = member)))
        assertEquals(CircleJoinTransitionResult.BAD_RECEIPT_SIGNATURE, check(receipt(signWith = admin.key)))
    }

    @Test
    fun storedAnchorRefusesReceiptNamingAnExistingMember() {
        val transition = CircleJoinTransitionValidator(::sha256, ::verifyEd25519)
        // validateStoredAnchor gets no invite or request. A receipt naming an existing member,
        // paired with a successor that adds someone else, must be refused from the manifests and
        // receipt alone.
        val next = signedManifest(2, current.hash(), owner, people.map { it.member() } + Person(40, CircleRole.ADMIN).member(joinedEpoch = 2), issuedAtMs = 20_000)
        val receipt = CircleJoinReceiptIssuer.issue(
            CircleJoinReceipt(
                CIRCLE, bytes(32, 1), bytes(32, 2), next.hash(), member.rootId, member.serial, CircleRole.MEMBER, 20_000,
                admin.rootId, admin.serial, ByteArray(0),
            ),
            admin.key::sign,
        )
        assertEquals(CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE, transition.validateStoredAnchor(current, next, receipt))
    }
}
