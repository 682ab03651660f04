/*
 * Converts invites to and from a fixed byte layout: magic, circle id, epoch, manifest hash,
 * inviter root id, inviter device serial, one role byte, issue and expiry times, challenge, then
 * an optional 64-byte signature. encodeForSigning writes everything except the signature, which
 * gives the bytes the signature covers. encode demands a 64-byte signature first. decode reads the
 * fields in the same order as encode and yields null for malformed input.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

object CircleInviteCodec {
    private val MAGIC = byteArrayOf('C'.code.toByte(), 'Q'.code.toByte(), 0x01)

    fun encodeForSigning(invite: CircleInvite): ByteArray = encode(invite, includeSignature = false)

    fun encode(invite: CircleInvite): ByteArray {
        require(invite.copySignature().size == 64)
        return encode(invite, includeSignature = true)
    }

    fun decode(raw: ByteArray): CircleInvite? {
        return runCatching {
            val reader = CircleInviteReader(raw)
            if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
            // Building the invite runs CircleInvite's checks. A validity window that is too long
            // or a disallowed role throws IllegalArgumentException, which becomes null below.
            val invite = CircleInvite(
                circleId = CircleId(reader.bytes(16)),
                epoch = reader.i64(),
                manifestHash = reader.bytes(32),
                inviterRootIdentityId = CircleRootId(reader.bytes(32)),
                inviterDeviceSerial = DeviceSerial(reader.bytes(16)),
                offeredRole = CircleRole.fromWire(reader.u8()) ?: return null,
                issuedAtMs = reader.i64(),
                expiresAtMs = reader.i64(),
                challenge = reader.bytes(CIRCLE_INVITE_CHALLENGE_BYTES),
                signature = reader.bytes(64),
            )
            // Input with extra bytes after the signature is rejected.
            if (!reader.isAtEnd()) return null
            invite
        }.getOrElse {
            // Malformed input is rejected as null; any other failure is re-thrown
            // rather than swallowed.
            if (it is IllegalArgumentException || it is IndexOutOfBoundsException) null else throw it
        }
    }

    private fun encode(invite: CircleInvite, includeSignature: Boolean): ByteArray {
        val writer = CircleInviteWriter()
        writer.bytes(MAGIC)
        writer.bytes(invite.circleId.copyBytes())
        writer.i64(invite.epoch)
        writer.bytes(invite.copyManifestHash())
        writer.bytes(invite.inviterRootIdentityId.copyBytes())
        writer.bytes(invite.inviterDeviceSerial.copyBytes())
        writer.u8(invite.offeredRole.wire)
        writer.i64(invite.issuedAtMs)
        writer.i64(invite.expiresAtMs)
        writer.bytes(invite.copyChallenge())
        if (includeSignature) writer.bytes(invite.copySignature())
        return writer.result()
    }
}
