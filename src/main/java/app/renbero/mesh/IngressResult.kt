package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket

/**
 * The result of running one decoded packet through ingress policy.
 */
sealed class IngressResult {
    /**
     * A packet already seen, so it is not handled again; being a data object, every Duplicate is
     * the same instance.
     */
    data object Duplicate : IngressResult()
    /**
     * A packet this node sent itself, kept apart from Duplicate so callers can tell the two cases
     * apart.
     */
    data object FromSelf : IngressResult()
    /**
     * A packet that failed ingress policy; it carries no packet, so callers cannot act on its
     * contents.
     */
    data object Invalid : IngressResult()

    /** An ANNOUNCE packet with its parsed nickname. */
    data class Announce(val packet: RenbeRoPacket, val nickname: String) : IngressResult()
    /** A chat message with its text. */
    data class Message(val packet: RenbeRoPacket, val text: String) : IngressResult()
    /** A Noise-encrypted payload. */
    data class NoiseEncrypted(val packet: RenbeRoPacket) : IngressResult()
    /** A Noise handshake message. */
    data class NoiseHandshake(val packet: RenbeRoPacket) : IngressResult()
    /** A courier envelope. */
    data class Courier(val packet: RenbeRoPacket) : IngressResult()
    /** A sealed-mail envelope. */
    data class SealedMail(val packet: RenbeRoPacket) : IngressResult()
    /** A packet fragment that has not been reassembled. */
    data class Fragment(val packet: RenbeRoPacket) : IngressResult()
    /** A device revocation frame. */
    data class DeviceRevocation(val packet: RenbeRoPacket) : IngressResult()
    /** A sync request. */
    data class RequestSync(val packet: RenbeRoPacket) : IngressResult()
    /** A circle discovery packet. */
    data class CircleDiscovery(val packet: RenbeRoPacket) : IngressResult()
    /** Any other packet. */
    data class Other(val packet: RenbeRoPacket) : IngressResult()
}
