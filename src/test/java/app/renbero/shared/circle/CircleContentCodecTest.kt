package app.renbero.shared.circle

import app.renbero.shared.bytes
import app.renbero.shared.flipped
import app.renbero.shared.trust.DeviceSerial
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CircleContentCodecTest {
    @Test
    fun contentRoundTripsAndDecodeRejectsMalformedFrames() {
        // Every field except kind and body is fixed, so only those two vary between cases.
        fun content(kind: CircleContentKind, body: ByteArray) =
            CircleContent(CIRCLE, 1, DeviceSerial(bytes(16, 2)), CircleContentId(bytes(16, 3)), 4_000, kind, body)
        val file = CircleContentCodec.encode(content(CircleContentKind.FILE_REFERENCE, bytes(48, 5)))
        assertArrayEquals(file, CircleContentCodec.encode(CircleContentCodec.decode(file)!!))
        val raw = CircleContentCodec.encode(content(CircleContentKind.TEXT, "hello".encodeToByteArray()))
        assertArrayEquals(raw, CircleContentCodec.encode(CircleContentCodec.decode(raw)!!))
        // A 300-byte body is longer than a single byte can count, so longer lengths must
        // round-trip too.
        val long = CircleContentCodec.encode(content(CircleContentKind.TEXT, "a".repeat(300).encodeToByteArray()))
        assertArrayEquals(long, CircleContentCodec.encode(CircleContentCodec.decode(long)!!))
        // Each entry damages the text frame in one way, and every damaged frame must decode to
        // null.
        mapOf(
            "bad magic" to raw.flipped(1),
            "unknown kind" to raw.copyOf().also { it[67] = 3 },
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
            "invalid UTF-8 text" to raw.copyOf().also { it[70] = 0xff.toByte() },
        ).forEach { (name, bytes) -> assertNull(name, CircleContentCodec.decode(bytes)) }
    }
}
