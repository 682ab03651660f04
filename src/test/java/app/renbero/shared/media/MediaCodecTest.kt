package app.renbero.shared.media

import app.renbero.shared.bytes
import app.renbero.shared.file.FileId
import app.renbero.shared.flipped
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MediaCodecTest {
    private val fileId = FileId(bytes(16, 1))
    private val voice = MediaAttachmentDescriptor(fileId, MediaKind.AUDIO, "audio/ogg", 4_000, 0, 0, true, false, bytes(256, 9))
    private val transcript = TranscriptDocument(
        TranscriptId(bytes(16, 2)), fileId, bytes(32, 3), MediaKind.AUDIO, "en", "whisper", 5_000, true,
        listOf(TranscriptSegment(0, 1_000, "hello", 900_000), TranscriptSegment(1_000, 2_500, "wörld", null)),
    )

    /**
     * Each case works on a copy, so every malformed frame differs from the valid encoding in one
     * byte only.
     */
    private fun ByteArray.with(index: Int, value: Int) = copyOf().also { it[index] = value.toByte() }

    @Test
    fun attachmentDescriptorRoundTripsAndDecodeRejectsMalformedFrames() {
        val circle = MediaAttachmentDescriptor(fileId, MediaKind.VIDEO_CIRCLE, "video/mp4", 30_000, 480, 480, true, true)
        listOf(voice, circle).forEach { assertEquals(it, MediaAttachmentCodec.decode(MediaAttachmentCodec.encode(it))) }
        val raw = MediaAttachmentCodec.encode(voice)
        val circleRaw = MediaAttachmentCodec.encode(circle)
        // Each entry corrupts one byte or the length of a valid frame; decode must return null
        // rather than throw, and the key names the failing case.
        mapOf(
            "shorter than the fixed part" to raw.copyOf(39),
            "bad magic" to raw.flipped(1),
            "unknown kind" to raw.with(19, 9),
            "unknown flag" to raw.with(20, 0x05),
            "waveform over 256 peaks" to raw.with(38, 1).with(39, 1) + 0,
            "invalid UTF-8 MIME" to raw.with(40, 0xff),
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
            "non-square video circle" to circleRaw.with(32, 0xe1),
        ).forEach { (name, bytes) -> assertNull(name, MediaAttachmentCodec.decode(bytes)) }
    }

    @Test
    fun transcriptRoundTripsAndDecodeRejectsMalformedFrames() {
        val raw = TranscriptCodec.encode(transcript)
        assertEquals(transcript, TranscriptCodec.decode(raw))
        // An 81-byte header, then the 2 bytes of "en" and the 7 of "whisper": the first segment
        // starts at byte 90.
        val firstSegment = 81 + 2 + 7
        mapOf(
            "shorter than the header" to raw.copyOf(80),
            "bad magic" to raw.flipped(0),
            "unknown flag" to raw.with(3, 0x03),
            "unknown media kind" to raw.with(76, 9),
            "over 4096 segments" to raw.with(79, 0x10).with(80, 0x01),
            "confidence out of range" to raw.with(firstSegment + 16, 0x7f),
            "invalid UTF-8 language" to raw.with(81, 0xff),
            "segment past 24 hours" to raw.with(firstSegment + 10, 1),
            "truncated" to raw.copyOf(raw.size - 1),
            "trailing byte" to raw + 0,
        ).forEach { (name, bytes) -> assertNull(name, TranscriptCodec.decode(bytes)) }
        // Re-encoding a decoded frame gives the same bytes, so each transcript has exactly one
        // encoding.
        assertArrayEquals(raw, TranscriptCodec.encode(TranscriptCodec.decode(raw)!!))
    }
}
