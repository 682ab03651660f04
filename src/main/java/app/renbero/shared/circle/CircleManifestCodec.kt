/*
 * Converts manifests to and from a fixed-layout byte form: a header, then each member followed by
 * its devices, then an optional 64-byte signature. The signing form is the same bytes without the
 * signature; the chain verifies it and the issuer signs it. The full form is what the chain
 * hashes. decode rebuilds through the CircleManifest constructor, so all of that constructor's
 * rules also apply to decoded data.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

object CircleManifestCodec {
    private const val MAGIC_1 = 'C'.code
    private const val MAGIC_2 = 'G'.code
    private const val VERSION = 1
    /**
     * With i64 written as 8 bytes, these sizes follow the writes in encode: a device is 16 + 32 +
     * 32 bytes, a member is 32 + 1 + 8 + 1 bytes before its devices, and the header is 3 + 16 + 8
     * + 32 + 8 + 32 + 1 bytes.
     */
    private const val DEVICE_BYTES = 80
    private const val MEMBER_BYTES = 42
    private const val HEADER_BYTES = 100

    fun encodeForSigning(manifest: CircleManifest): ByteArray = encode(manifest, includeSignature = false)

    fun encode(manifest: CircleManifest): ByteArray {
        // Only signed manifests have a full encoding, so this throws on an unsigned one.
        require(manifest.copySignature().size == 64) { "signed manifest required" }
        return encode(manifest, includeSignature = true)
    }

    fun decode(raw: ByteArray): CircleManifest? {
        return try {
            val reader = Reader(raw)
            if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2 || reader.u8() != VERSION) return null
            val circleId = CircleId(reader.bytes(16))
            val epoch = reader.i64()
            val previousHash = reader.bytes(32)
            val issuedAtMs = reader.i64()
            val signer = CircleRootId(reader.bytes(32))
            val memberCount = reader.u8()
            // This matches the manifest's limit of 1 to 20 members, and devices are limited to 1
            // to 5 per member below.
            if (memberCount !in 1..20) return null
            val members = buildList {
                repeat(memberCount) {
                    val rootId = CircleRootId(reader.bytes(32))
                    // These returns exit decode itself with null, because buildList and repeat are
                    // inline.
                    val role = CircleRole.fromWire(reader.u8()) ?: return null
                    val joinedEpoch = reader.i64()
                    val deviceCount = reader.u8()
                    if (deviceCount !in 1..5) return null
                    val devices = buildList {
                        repeat(deviceCount) {
                            add(
                                CircleDevice(
                                    serial = DeviceSerial(reader.bytes(16)),
                                    signingPublicKey = reader.bytes(32),
                                    noisePublicKey = reader.bytes(32)
                                )
                            )
                        }
                    }
                    add(CircleMember(rootIdentityId = rootId, role = role, joinedEpoch = joinedEpoch, devices = devices))
                }
            }
            // A signature is always read, so the bytes of an unsigned manifest cannot be decoded,
            // and any bytes left after the signature reject the input.
            val signature = reader.bytes(64)
            if (!reader.isAtEnd) return null
            CircleManifest(
                circleId = circleId,
                epoch = epoch,
                previousManifestHash = previousHash,
                issuedAtMs = issuedAtMs,
                signerRootIdentityId = signer,
                members = members,
                signature = signature
            )
        } catch (_: IllegalArgumentException) {
            // Failed require checks in the constructors throw IllegalArgumentException, and both
            // that and IndexOutOfBoundsException turn into null.
            null
        } catch (_: IndexOutOfBoundsException) {
            null
        }
    }

    private fun encode(manifest: CircleManifest, includeSignature: Boolean): ByteArray {
        val memberBytes = manifest.members.sumOf { MEMBER_BYTES + (it.devices.size * DEVICE_BYTES) }
        val signatureBytes = if (includeSignature) 64 else 0
        // For example, one signed member with two devices sizes the buffer at 100 + 42 + 2 × 80 +
        // 64 = 366 bytes.
        val writer = Writer(HEADER_BYTES + memberBytes + signatureBytes)
        writer.u8(MAGIC_1)
        writer.u8(MAGIC_2)
        writer.u8(VERSION)
        writer.bytes(manifest.circleId.copyBytes())
        writer.i64(manifest.epoch)
        writer.bytes(manifest.copyPreviousManifestHash())
        writer.i64(manifest.issuedAtMs)
        writer.bytes(manifest.signerRootIdentityId.copyBytes())
        writer.u8(manifest.members.size)
        for (member in manifest.members) {
            writer.bytes(member.rootIdentityId.copyBytes())
            writer.u8(member.role.wire)
            writer.i64(member.joinedEpoch)
            writer.u8(member.devices.size)
            for (device in member.devices) {
                writer.bytes(device.serial.copyBytes())
                writer.bytes(device.copySigningPublicKey())
                writer.bytes(device.copyNoisePublicKey())
            }
        }
        if (includeSignature) writer.bytes(manifest.copySignature())
        return writer.result()
    }
}
