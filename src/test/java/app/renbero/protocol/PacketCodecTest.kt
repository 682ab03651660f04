package app.renbero.protocol

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PacketCodecTest {
    private val sender = "0102030405060708".hexToBytes()

    @Test
    fun packetEncodesFragmentsAndReassembles() {
        val payload = ByteArray(1000) { (it * 7).toByte() }
        val packet = RenbeRoPacket(type = PacketType.MESSAGE, ttl = 5, timestampMs = 42L, senderId = sender, payload = payload)
        val fragments = FragmentCodec.split(packet)
        assertEquals(3, fragments.size)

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
        assertNull(BinaryProtocol.decode(raw + 0))
        assertNull(BinaryProtocol.decode(raw.copyOf().also { it[1] = 99 }))
        assertNull(BinaryProtocol.decode(raw.copyOf().also { it[11] = 0x04 }))
    }

    @Test
    fun hexRoundTripIgnoresSeparators() {
        assertEquals("0aff", "0a:FF".hexToBytes().toHex())
    }
}
