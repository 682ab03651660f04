package app.renbero.shared.circle

import app.renbero.shared.bytes
import app.renbero.shared.flipped
import app.renbero.shared.sha256
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.verifyEd25519
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CircleManifestTest {
    private val owner = Person(1, CircleRole.OWNER)
    private val admin = Person(2, CircleRole.ADMIN)
    private val member = Person(3, CircleRole.MEMBER)
    private val people = listOf(owner, admin, member)
    private val first = signedManifest(1, ZERO_HASH, owner, people.map { it.member() })

    /**
     * resolve maps a root id to its signing public key. Returning null makes the signer unknown.
     */
    private fun chain(initialEpoch: Long = 1, resolve: (CircleRootId) -> ByteArray? = { id -> people.firstOrNull { it.rootId == id }?.key?.publicKey }) =
        CircleManifestChain(resolve, ::verifyEd25519, ::sha256, initialEpoch)

    private fun second(
        signer: Person = owner,
        members: List<CircleMember> = people.map { it.member() },
        previousHash: ByteArray = first.hash(),
        issuedAtMs: Long = 2_000,
        circleId: CircleId = CIRCLE,
        epoch: Long = 2,
    ) = signedManifest(epoch, previousHash, signer, members, issuedAtMs, circleId)

    @Test
    fun issuedManifestRoundTripsAndStartsTheChain() {
        val encoded = CircleManifestCodec.encode(first)
        val decoded = CircleManifestCodec.decode(encoded)!!
        assertArrayEquals(encoded, CircleManifestCodec.encode(decoded))
        val chain = chain()
        assertEquals(CircleApplyResult.ALLOWED, chain.apply(decoded))
        assertEquals(1L, chain.currentEpoch())
        // Receiving is allowed only for an applied epoch, and only on the device serial listed for
        // that root.
        assertTrue(chain.canReceiveEpoch(member.rootId, member.serial, 1))
        assertFalse(chain.canReceiveEpoch(member.rootId, member.serial, 2))
        assertFalse(chain.canReceiveEpoch(member.rootId, admin.serial, 1))
    }

    @Test
    fun issuerSignsOnlyUnsignedManifestsWithFullSignatures() {
        assertThrows(IllegalArgumentException::class.java) { CircleManifestIssuer.issue(first, owner.key::sign) }
        val unsigned = unsignedManifest(1, ZERO_HASH, owner, people.map { it.member() })
        // Ed25519 signatures are 64 bytes, so 63 is refused.
        assertThrows(IllegalArgumentException::class.java) { CircleManifestIssuer.issue(unsigned) { ByteArray(63) } }
        assertThrows(IllegalArgumentException::class.java) { CircleManifestCodec.encode(unsigned) }
    }

    @Test
    fun decodeRejectsMalformedFrames() {
        val raw = CircleManifestCodec.encode(first)
        fun with(index: Int, value: Int) = raw.copyOf().also { it[index] = value.toByte() }
        // Members start at 100. The layout is header 0..2 (version at 2), circle id 3..18, epoch
        // 19..26, previous hash 27..58, issued time 59..66, signer root id 67..98, member count
        // 99. Within a member, role is at +32 after the root id, and the device count is at +41
        // after role and the 8-byte joined epoch. Byte 26 is the epoch's low byte.
        val firstMember = 100
        val cases = mapOf(
            "bad magic" to raw.flipped(0),
            "bad version" to with(2, 2),
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
            "no members" to with(99, 0),
            "unknown role" to with(firstMember + 32, 9),
            "no devices" to with(firstMember + 41, 0),
            "negative epoch" to with(19, 0x80),
            "epoch 2 linked to zero hash" to with(26, 2),
        )
        cases.forEach { (name, bytes) -> assertNull(name, CircleManifestCodec.decode(bytes)) }
    }

    @Test
    fun chainRejectsUnknownSignerBadSignatureAndWrongStart() {
        assertEquals(CircleApplyResult.UNKNOWN_SIGNER, chain(resolve = { null }).apply(first))
        assertEquals(CircleApplyResult.BAD_SIGNATURE, chain().apply(withSignature(first, first.copySignature().flipped(5))))
        assertEquals(CircleApplyResult.WRONG_EPOCH, chain(initialEpoch = 2).apply(first))
    }

    @Test
    fun chainChecksEachSuccessorAgainstThePreviousEpoch() {
        val chain = chain().also { it.apply(first) }
        assertEquals(CircleApplyResult.WRONG_CIRCLE, chain.apply(second(circleId = CircleId(bytes(16, 8)))))
        assertEquals(CircleApplyResult.WRONG_EPOCH, chain.apply(second(epoch = 3)))
        // The first manifest was issued at 1_000 (1_000 per epoch), and 999 is earlier.
        assertEquals(CircleApplyResult.TIME_ROLLBACK, chain.apply(second(issuedAtMs = 999)))
        assertEquals(CircleApplyResult.BAD_PREVIOUS_HASH, chain.apply(second(previousHash = bytes(32, 1))))
        // A plain member cannot promote itself: authority comes from the previous epoch.
        val selfPromoted = listOf(owner.member(), admin.member(), member.member(role = CircleRole.ADMIN))
        // Authority comes from epoch 1, where this signer is a plain member.
        assertEquals(CircleApplyResult.SIGNER_NOT_ADMIN, chain.apply(second(signer = member, members = selfPromoted)))
        val promotedByAdmin = second(signer = admin, members = selfPromoted)
        // An admin signs here, but an admin may not grant the admin role.
        assertEquals(CircleApplyResult.ADMIN_ROLE_VIOLATION, chain.apply(promotedByAdmin))
        // Rejected manifests leave the chain at epoch 1.
        assertEquals(1L, chain.currentEpoch())
        assertEquals(CircleApplyResult.ALLOWED, chain.apply(second()))
        assertEquals(2L, chain.currentEpoch())
    }

    @Test
    fun transitionPolicyGuardsHistoryKeysAndRoles() {
        val previous = unsignedManifest(1, ZERO_HASH, owner, people.map { it.member() })
        // The policy judges membership and roles only; an arbitrary previous hash still comes back
        // ALLOWED.
        fun next(signer: Person, vararg members: CircleMember) = unsignedManifest(2, bytes(32, 1), signer, members.toList())
        fun check(next: CircleManifest) = CircleManifestTransitionPolicy.validate(previous, next)
        val newcomer = Person(4, CircleRole.MEMBER)

        // With the owner signing, removing a member and adding a newcomer as admin is allowed.
        assertEquals(CircleManifestTransitionResult.ALLOWED, check(next(owner, owner.member(), admin.member(), newcomer.member(role = CircleRole.ADMIN, joinedEpoch = 2))))
        // A kept member's joinedEpoch must not change.
        assertEquals(CircleManifestTransitionResult.HISTORY_REWRITE, check(next(owner, owner.member(), admin.member(), member.member(joinedEpoch = 2))))
        // Same root and same serial, but a new signing key.
        assertEquals(CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION, check(next(owner, owner.member(), admin.member(), member.member(signingKey = newcomer.key.publicKey))))
        // The member's serial reappears under someone else.
        assertEquals(CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION, check(next(owner, owner.member(), admin.member(), newcomer.member(joinedEpoch = 2, serial = member.serial))))
        // A signer added by the manifest itself has no authority.
        assertEquals(CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION, check(next(newcomer, owner.member(), admin.member(), newcomer.member(role = CircleRole.ADMIN, joinedEpoch = 2))))
        // An admin may remove or add plain members only.
        assertEquals(CircleManifestTransitionResult.ALLOWED, check(next(admin, owner.member(), admin.member(), newcomer.member(joinedEpoch = 2))))
        assertEquals(CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION, check(next(admin, owner.member(), admin.member(), newcomer.member(role = CircleRole.ADMIN, joinedEpoch = 2))))
    }

    @Test
    fun epochKeyEnvelopeIsBoundToItsEpochManifestAndRecipient() {
        val chain = chain().also { it.apply(first) }
        fun envelope(epoch: Long = 1, recipient: DeviceSerial = member.serial, manifestHash: ByteArray = first.hash()) =
            CircleEpochKeyEnvelopeIssuer.issue(
                CircleEpochKeyEnvelope(CIRCLE, epoch, recipient, manifestHash, owner.rootId, bytes(48, 9), ByteArray(0)),
                owner.key::sign,
            )
        val good = envelope()
        val raw = CircleEpochKeyEnvelopeCodec.encode(good)
        val decoded = CircleEpochKeyEnvelopeCodec.decode(raw)!!
        assertArrayEquals(raw, CircleEpochKeyEnvelopeCodec.encode(decoded))
        assertNull(CircleEpochKeyEnvelopeCodec.decode(raw + 0))
        assertNull(CircleEpochKeyEnvelopeCodec.decode(raw.copyOf(raw.size - 1)))
        assertEquals(CircleEnvelopeResult.ALLOWED, chain.validateEnvelope(decoded))
        // Only epoch 1 has been applied.
        assertEquals(CircleEnvelopeResult.UNKNOWN_EPOCH, chain.validateEnvelope(envelope(epoch = 2)))
        assertEquals(CircleEnvelopeResult.BAD_MANIFEST_HASH, chain.validateEnvelope(envelope(manifestHash = bytes(32, 1))))
        assertEquals(CircleEnvelopeResult.RECIPIENT_NOT_MEMBER, chain.validateEnvelope(envelope(recipient = DeviceSerial(bytes(16, 99)))))
        val forged = CircleEpochKeyEnvelope(CIRCLE, 1, member.serial, first.hash(), owner.rootId, bytes(48, 9), good.copySignature().flipped(0))
        assertEquals(CircleEnvelopeResult.BAD_SIGNATURE, chain.validateEnvelope(forged))
    }
}
