package app.renbero.crypto

import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket

/**
 * Ed25519 signatures over a packet's signing bytes (the encoding with ttl zeroed and no
 * signature), so relays may lower the TTL without breaking the signature.
 */
object PacketSigner {
    fun sign(packet: RenbeRoPacket, signingPrivateKey: ByteArray): RenbeRoPacket =
        packet.copy(signature = Ed25519Keys.sign(signingPrivateKey, BinaryProtocol.encodeForSigning(packet)))

    /** False for an unsigned packet and for a signature that does not verify under [publicKey]. */
    fun verify(packet: RenbeRoPacket, publicKey: ByteArray): Boolean {
        val signature = packet.signature ?: return false
        return Ed25519Keys.verify(publicKey, BinaryProtocol.encodeForSigning(packet), signature)
    }
}
