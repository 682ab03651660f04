package app.renbero.shared.circle

import app.renbero.shared.TestKey
import app.renbero.shared.bytes
import app.renbero.shared.sha256
import app.renbero.shared.trust.DeviceSerial

/** One person with a single device whose signing key is also the root key (root id = its SHA-256). */
class Person(val seed: Int, val role: CircleRole) {
    val key = TestKey(seed)
    /**
     * Joiners are identified the same way: the join test expects a proposed member's root id to
     * equal SHA-256 of the joiner's root public key.
     */
    val rootId = CircleRootId(sha256(key.publicKey))
    val serial = DeviceSerial(bytes(16, seed))

    /**
     * Every member gets exactly one device. Its serial and signing key can be swapped, so tests
     * can move a serial to another person or give it a new key.
     */
    fun member(
        role: CircleRole = this.role,
        joinedEpoch: Long = 1,
        serial: DeviceSerial = this.serial,
        signingKey: ByteArray = key.publicKey,
    ) = CircleMember(rootId, role, joinedEpoch, listOf(CircleDevice(serial, signingKey, bytes(32, seed + 100))))
}

val CIRCLE = CircleId(bytes(16, 7))
/**
 * Passed as the previous hash of epoch 1. Decode refuses a later epoch linked to it.
 */
val ZERO_HASH = ByteArray(32)

/** Members in the canonical order the manifest demands (unsigned root id bytes). */
fun unsignedManifest(
    epoch: Long,
    previousHash: ByteArray,
    signer: Person,
    members: List<CircleMember>,
    issuedAtMs: Long = 1_000L * epoch,
    circleId: CircleId = CIRCLE,
) = CircleManifest(
    circleId, epoch, previousHash, issuedAtMs, signer.rootId,
    members.sortedWith { a, b -> java.util.Arrays.compareUnsigned(a.rootIdentityId.copyBytes(), b.rootIdentityId.copyBytes()) },
    ByteArray(0),
)

/**
 * Goes through the issuer, which refuses an already signed manifest, so always start from
 * unsignedManifest.
 */
fun signedManifest(
    epoch: Long,
    previousHash: ByteArray,
    signer: Person,
    members: List<CircleMember>,
    issuedAtMs: Long = 1_000L * epoch,
    circleId: CircleId = CIRCLE,
) = CircleManifestIssuer.issue(unsignedManifest(epoch, previousHash, signer, members, issuedAtMs, circleId), signer.key::sign)

/**
 * Hashes the full encoding, signature included. Encode throws on an unsigned manifest, so call
 * this only on signed ones.
 */
fun CircleManifest.hash(): ByteArray = sha256(CircleManifestCodec.encode(this))

/** A copy of [manifest] carrying [signature] in place of its own. */
fun withSignature(manifest: CircleManifest, signature: ByteArray) = CircleManifest(
    manifest.circleId, manifest.epoch, manifest.copyPreviousManifestHash(), manifest.issuedAtMs,
    manifest.signerRootIdentityId, manifest.members, signature,
)
