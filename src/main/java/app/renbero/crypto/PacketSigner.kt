package app.renbero.crypto

import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket

/**
 * Ed25519 signatures over packets. The signed bytes are [BinaryProtocol.encodeForSigning]: the
 * packet with ttl zeroed and no signature, so relays can lower the ttl without breaking it.
 */
object PacketSigner {
    /**
     * Returns a signed copy and leaves the input unchanged; re-signing replaces any earlier
     * signature.
     */
    fun sign(packet: RenbeRoPacket, signingPrivateKey: ByteArray): RenbeRoPacket =
        packet.copy(signature = Ed25519Keys.sign(signingPrivateKey, BinaryProtocol.encodeForSigning(packet)))

    /** False for an unsigned packet and for a signature that does not verify under the key. */
    fun verify(packet: RenbeRoPacket, signingPublicKey: ByteArray): Boolean {
        val signature = packet.signature ?: return false
        // A key that is not 32 bytes also gives false rather than throwing.
        return Ed25519Keys.verify(signingPublicKey, BinaryProtocol.encodeForSigning(packet), signature)
    }
}
