package app.renbero.protocol

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.PacketSigner
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PacketCodecTest {
    private val sender = "0102030405060708".hexToBytes()

    @Test
    fun packetEncodesFragmentsAndReassembles() {
        val payload = ByteArray(1000) { (it * 7).toByte() }
        val packet = RenbeRoPacket(type = PacketType.MESSAGE, ttl = 5, timestampMs = 42L, senderId = sender, payload = payload)
        val fragments = FragmentCodec.split(packet)
        // A 1000-byte payload needs three fragments.
        assertEquals(3, fragments.size)

        // Each fragment is a full packet in its own right and must survive encode and decode.
        val chunks = fragments.map { BinaryProtocol.decode(BinaryProtocol.encode(it))!! }
            .map { FragmentCodec.decodePayload(it.payload)!! }
            .sortedBy { it.index }
        assertEquals(PacketType.MESSAGE, chunks[0].originalType)
        assertArrayEquals(payload, FragmentCodec.joinChunks(chunks.map { it.chunk }))
    }

    @Test
    fun decodeRefusesTrailingBytesUnknownTypeAndUnknownFlags() {
        val raw = BinaryProtocol.encode(RenbeRoPacket(type = PacketType.ACK, ttl = 1, timestampMs = 1L, senderId = sender))
        assertEquals(PacketType.ACK, BinaryProtocol.decode(raw)!!.type)
        // A single trailing byte makes the whole packet undecodable.
        assertNull(BinaryProtocol.decode(raw + 0))
        assertNull(BinaryProtocol.decode(raw.copyOf().also { it[1] = 99 }))
        assertNull(BinaryProtocol.decode(raw.copyOf().also { it[11] = 0x04 }))
    }

    @Test
    fun signedPacketSurvivesRelayTtlChangeButNotPayloadChange() {
        val keys = Ed25519Keys.generateKeyPair()
        val packet = RenbeRoPacket(type = PacketType.ANNOUNCE, ttl = 7, timestampMs = 5L, senderId = sender, payload = byteArrayOf(1, 2))
        val signed = BinaryProtocol.decode(BinaryProtocol.encode(PacketSigner.sign(packet, keys.privateKey)))!!
        // TTL is left out of the signature, so relays can lower it without breaking verification.
        assertTrue(PacketSigner.verify(signed.copy(ttl = 6), keys.publicKey))
        assertFalse(PacketSigner.verify(signed.copy(payload = byteArrayOf(1, 3)), keys.publicKey))
        // The packet as it was before signing does not verify.
        assertFalse(PacketSigner.verify(packet, keys.publicKey))
    }

    @Test
    fun hexRoundTripIgnoresSeparators() {
        // The ':' separator is skipped, and output is always lower case.
        assertEquals("0aff", "0a:FF".hexToBytes().toHex())
    }
}
