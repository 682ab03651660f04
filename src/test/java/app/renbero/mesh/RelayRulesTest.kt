package app.renbero.mesh

import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.PacketType
import app.renbero.protocol.RenbeRoPacket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RelayRulesTest {
    /**
     * The distinct fill bytes (9 and 1) keep the local and the other id from ever matching.
     */
    private val local = ByteArray(8) { 9 }
    private val other = ByteArray(8) { 1 }

    private fun packet(type: PacketType, ttl: Int, sender: ByteArray = other, recipient: ByteArray? = null) =
        RenbeRoPacket(type = type, ttl = ttl, timestampMs = 1_000L, senderId = sender, recipientId = recipient, payload = byteArrayOf(7))

    @Test
    fun ttlOwnPacketsAndPacketsForThisNodeBoundTheRelay() {
        // A packet arriving with TTL 1 is still relayed, with TTL 0.
        assertEquals(0, RelayPolicy.decide(packet(PacketType.MESSAGE, 1), local).relayPacket!!.ttl)
        // TTL 0 is still delivered here but goes no further.
        val spent = RelayPolicy.decide(packet(PacketType.MESSAGE, 0), local)
        assertTrue(spent.deliverLocal)
        assertNull(spent.relayPacket)
        // Our own echo is neither delivered nor relayed.
        assertEquals(RelayDecision(false, false, null), RelayPolicy.decide(packet(PacketType.MESSAGE, 3, sender = local), local))
        // Private traffic for this node stops here; a packet for someone else passes on undelivered.
        val mine = RelayPolicy.decide(packet(PacketType.NOISE_ENCRYPTED, 3, recipient = local), local)
        assertTrue(mine.deliverLocal && !mine.shouldRelay)
        val theirs = RelayPolicy.decide(packet(PacketType.NOISE_ENCRYPTED, 3, recipient = ByteArray(8) { 5 }), local)
        assertTrue(!theirs.deliverLocal && theirs.shouldRelay)
        // Announces travel on even when addressed here; circle discovery never leaves the link.
        assertTrue(RelayPolicy.decide(packet(PacketType.ANNOUNCE, 3, recipient = local), local).shouldRelay)
        assertFalse(RelayPolicy.decide(packet(PacketType.CIRCLE_DISCOVERY, 3), local).shouldRelay)
    }

    @Test
    fun ingressTakesEachPacketOnceAndDropsOwnAndUndecodableBytes() {
        val ingress = PacketIngress(local)
        val wire = BinaryProtocol.encode(packet(PacketType.MESSAGE, 3))
        assertTrue(ingress.handle(wire) is IngressResult.Message)
        // A second copy of identical bytes is reported as a duplicate, not silently dropped.
        assertEquals(IngressResult.Duplicate, ingress.handle(wire))
        // A relayed copy differs only in TTL and is still the same packet.
        assertEquals(IngressResult.Duplicate, ingress.handle(BinaryProtocol.encode(packet(PacketType.MESSAGE, 2))))
        assertEquals(IngressResult.FromSelf, ingress.handle(BinaryProtocol.encode(packet(PacketType.MESSAGE, 3, sender = local))))
        // Three bytes are too short to decode as a packet.
        assertEquals(IngressResult.Invalid, ingress.handle(byteArrayOf(1, 2, 3)))
    }
}
