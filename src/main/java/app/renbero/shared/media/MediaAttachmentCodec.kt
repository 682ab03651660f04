/*
 * Converts a MediaAttachmentDescriptor to and from a compact big-endian byte record: a 40-byte
 * fixed header, then the UTF-8 MIME text, then the raw waveform bytes. encode sizes the array
 * exactly and fills it through local writers that share one offset. decode reads the fields in the
 * same order with matching readers, so the field order in both functions must stay identical.
 * decode returns null, rather than throwing, on malformed, truncated or trailing input.
 */
package app.renbero.shared.media

import app.renbero.shared.file.FileId
import java.nio.charset.CharacterCodingException

object MediaAttachmentCodec {
    fun encode(value: MediaAttachmentDescriptor): ByteArray {
        val mime = value.detectedMime.encodeToByteArray()
        val size = FIXED_BYTES + mime.size + value.waveformPeaks.size
        val output = ByteArray(size)
        var offset = 0
        fun u8(number: Int) { output[offset++] = number.toByte() }
        // Writes the int big-endian by shifting 24, 16, 8 and then 0 bits, so 0x01020304 becomes
        // the bytes 01 02 03 04.
        fun i32(number: Int) { repeat(4) { u8((number ushr (24 - it * 8)) and 255) } }
        fun i64(number: Long) { repeat(8) { u8(((number ushr (56 - it * 8)) and 255L).toInt()) } }
        fun bytes(bytes: ByteArray) { bytes.copyInto(output, offset); offset += bytes.size }
        u8(MAGIC_1)
        u8(MAGIC_2)
        u8(VERSION)
        bytes(value.fileId.copyBytes())
        u8(value.kind.ordinal)
        // Bit 0 carries hasAudio and bit 1 carries metadataStripped, so both set gives 0x03.
        u8((if (value.hasAudio) FLAG_AUDIO else 0) or (if (value.metadataStripped) FLAG_METADATA_STRIPPED else 0))
        i64(value.durationMs)
        i32(value.pixelWidth)
        i32(value.pixelHeight)
        u8(mime.size)
        // Waveform length is written as two bytes, high byte first.
        u8(value.waveformPeaks.size ushr 8)
        u8(value.waveformPeaks.size)
        bytes(mime)
        bytes(value.waveformPeaks)
        require(offset == size)
        return output
    }

    fun decode(raw: ByteArray): MediaAttachmentDescriptor? {
        if (raw.size < FIXED_BYTES) return null
        return try {
            var offset = 0
            fun u8(): Int = raw[offset++].toInt() and 255
            fun i32(): Int = (u8() shl 24) or (u8() shl 16) or (u8() shl 8) or u8()
            fun i64(): Long { var result = 0L; repeat(8) { result = (result shl 8) or u8().toLong() }; return result }
            // Bounds-checks the count, so a length field that points past the end throws
            // IllegalArgumentException, which decode turns into null.
            fun bytes(count: Int): ByteArray { require(count >= 0 && offset + count <= raw.size); return raw.copyOfRange(offset, offset + count).also { offset += count } }
            if (u8() != MAGIC_1 || u8() != MAGIC_2 || u8() != VERSION) return null
            val fileId = FileId(bytes(16))
            val kind = MediaKind.entries.getOrNull(u8()) ?: return null
            val flags = u8()
            // Any bit outside the two known flags, such as 0x04, rejects the record.
            if (flags and FLAG_AUDIO.inv() and FLAG_METADATA_STRIPPED.inv() != 0) return null
            val duration = i64()
            val width = i32()
            val height = i32()
            val mimeLength = u8()
            // This is a two-byte big-endian length, so 256 peaks arrive as 0x01 0x00. The cap is
            // checked before any waveform bytes are read.
            val waveformLength = (u8() shl 8) or u8()
            if (waveformLength > MediaAttachmentValidation.MAX_WAVEFORM_PEAKS) return null
            val mime = bytes(mimeLength).decodeToString(throwOnInvalidSequence = true)
            val waveform = bytes(waveformLength)
            // Bytes left over after the waveform make the record invalid.
            if (offset != raw.size) return null
            // The constructor's require checks can throw IllegalArgumentException, and the catch
            // below maps that to null as well.
            MediaAttachmentDescriptor(
                fileId = fileId,
                kind = kind,
                detectedMime = mime,
                durationMs = duration,
                pixelWidth = width,
                pixelHeight = height,
                hasAudio = (flags and FLAG_AUDIO) != 0,
                metadataStripped = (flags and FLAG_METADATA_STRIPPED) != 0,
                waveformPeaks = waveform,
            )
        } catch (_: IllegalArgumentException) { null } catch (_: IndexOutOfBoundsException) { null } catch (_: CharacterCodingException) { null }
    }

    private const val MAGIC_1 = 0x43; private const val MAGIC_2 = 0x4D; private const val VERSION = 1
    private const val FLAG_AUDIO = 0x01; private const val FLAG_METADATA_STRIPPED = 0x02
    /**
     * 3 magic and version bytes, 16 file id, 1 kind, 1 flags, 8 duration, 4 width, 4 height, 1
     * MIME length and 2 waveform length add up to 40.
     */
    private const val FIXED_BYTES = 40
}
