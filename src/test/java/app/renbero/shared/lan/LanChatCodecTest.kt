package app.renbero.shared.lan

import app.renbero.shared.TestKey
import app.renbero.shared.bytes
import app.renbero.shared.flipped
import app.renbero.shared.verifyEd25519
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LanChatCodecTest {
    private val key = TestKey(1)
    /**
     * The transport id wraps the 8-byte logical id. Altering its byte 15 makes the logical id
     * extraction return null.
     */
    private val messageId = lanChatTransportMessageId(bytes(8, 1))

    /**
     * The empty-signature form gives the bytes that get signed.
     */
    private fun text(signature: ByteArray = ByteArray(0)) =
        LanChatMessage.Text(messageId, bytes(8, 2), bytes(8, 3), 5_000, "hi there", signature)

    @Test
    fun signedTextAndAckRoundTripAndDecodeRejectsMalformedFrames() {
        val signed = text(key.sign(LanChatCodec.encodeForSigning(text())))
        val raw = LanChatCodec.encode(signed)
        val decoded = LanChatCodec.decode(raw) as LanChatMessage.Text
        assertEquals("hi there", decoded.text)
        // Verification runs over the unsigned form, so the signature field is never part of what
        // is signed.
        assertTrue(verifyEd25519(key.publicKey, LanChatCodec.encodeForSigning(text()), decoded.signature))
        val ack = LanChatCodec.encode(LanChatMessage.Ack(messageId, bytes(8, 3), bytes(8, 2), 6_000, bytes(64, 4)))
        assertArrayEquals(ack, LanChatCodec.encode(LanChatCodec.decode(ack)!!))
        assertArrayEquals(bytes(8, 1), lanChatLogicalMessageId(decoded.messageId))
        assertNull(lanChatLogicalMessageId(messageId.flipped(15)))
        // Version is at byte 4 and kind at byte 5; byte 48 lies inside the UTF-8 text.
        mapOf(
            "bad magic" to raw.flipped(0),
            "bad version" to raw.copyOf().also { it[4] = 2 },
            "unknown kind" to raw.copyOf().also { it[5] = 3 },
            "trailing byte" to raw + 0,
            "truncated" to raw.copyOf(raw.size - 1),
            "invalid UTF-8 text" to raw.copyOf().also { it[48] = 0xff.toByte() },
        ).forEach { (name, bytes) -> assertNull(name, LanChatCodec.decode(bytes)) }
    }
}
