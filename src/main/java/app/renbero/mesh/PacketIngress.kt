package app.renbero.mesh

import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

/**
 * Owns the seen-cache and the "is this from me?" / "have I seen it?" checks.
 *
 * Takes a decoded [RenbeRoPacket] + the local peer id and returns the
 * classification. The actual delivery is the caller's responsibility.
 */
class PacketIngress(
    private val localPeerId: ByteArray,
    private val seen: SeenSet = SeenSet(),
) {
    /** Exposes the seen-cache. */
    fun seenSet(): SeenSet = seen

    /**
     * Decode and classify a packet from the radio; returns Invalid when it
     * can't be decoded. Caller is responsible for the actual delivery
     * side-effects after this returns.
     */
    @Synchronized
    fun handle(raw: ByteArray): IngressResult {
        // Undecodable bytes return Invalid before the seen-cache is touched.
        val decoded = BinaryProtocol.decode(raw) ?: return IngressResult.Invalid
        return handlePacket(decoded)
    }

    /** Overload used when we've already decoded the packet upstream. */
    @Synchronized
    fun handlePacket(packet: RenbeRoPacket): IngressResult {
        // Own packets echoed back by the mesh are dropped before the seen-cache check, so they are
        // never recorded there.
        val senderIsLocal = packet.senderId.contentEquals(localPeerId)
        if (senderIsLocal) return IngressResult.FromSelf

        val fp = SeenSet.fingerprint(packet)
        // checkAndRemember records the fingerprint as it checks, so only the first copy passes and
        // later copies are Duplicate.
        if (!seen.checkAndRemember(fp)) return IngressResult.Duplicate

        return classify(packet)
    }

    /**
     * Classification by packet type, without touching the seen-cache.
     */
    fun classify(packet: RenbeRoPacket): IngressResult = when (packet.type) {
        PacketType.MESSAGE -> IngressResult.Message(packet, packet.payload.toString(Charsets.UTF_8))
        PacketType.ANNOUNCE -> {
            // Nicknames are cut to 32 UTF-16 chars and an empty payload becomes "anon".
            val nick = packet.payload.toString(Charsets.UTF_8).take(32).ifEmpty { "anon" }
            IngressResult.Announce(packet, nick)
        }
        PacketType.FRAGMENT -> IngressResult.Fragment(packet)
        PacketType.NOISE_HANDSHAKE -> IngressResult.NoiseHandshake(packet)
        PacketType.NOISE_ENCRYPTED -> IngressResult.NoiseEncrypted(packet)
        PacketType.REQUEST_SYNC -> IngressResult.RequestSync(packet)
        PacketType.SEALED_MAIL -> IngressResult.SealedMail(packet)
        PacketType.COURIER -> IngressResult.Courier(packet)
        PacketType.DEVICE_REVOCATION -> IngressResult.DeviceRevocation(packet)
        PacketType.CIRCLE_DISCOVERY -> IngressResult.CircleDiscovery(packet)
        else -> IngressResult.Other(packet)
    }

    /** Record a packet in the seen-cache without classifying it. */
    fun remember(packet: RenbeRoPacket) {
        // Marks a packet as seen so a later copy arriving through handlePacket is treated as a
        // duplicate.
        seen.remember(SeenSet.fingerprint(packet))
    }
}
