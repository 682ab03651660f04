/*
 * Serializes a TranscriptDocument into a big-endian byte record and parses it back. encode
 * computes the exact size first, then writes the header, the language and engine strings and each
 * segment through an Output writer whose range checks throw on values that do not fit. decode
 * walks an Input reader over the same layout and returns null for malformed, out-of-range or
 * trailing input. Output and Input each keep a running offset, so their calls must follow the
 * field order exactly.
 */
package app.renbero.shared.media

import app.renbero.shared.file.FileId
import java.nio.charset.CharacterCodingException

object TranscriptCodec {
    fun encode(document: TranscriptDocument): ByteArray {
        val language = document.languageTag.encodeToByteArray()
        val engine = document.engineId.encodeToByteArray()
        val segmentBytes = document.segments.map { it.text.encodeToByteArray() }
        // Header: prefix, two 16-byte ids, SHA-256, timestamp, kind and lengths, segment count.
        val size = PREFIX_BYTES + 16 * 2 +
            32 + 8 + 3 + 2 + language.size + engine.size +
            document.segments.size * 22 + segmentBytes.sumOf { it.size }
        val output = Output(size)
        output.u8(MAGIC_1); output.u8(MAGIC_2); output.u8(VERSION)
        output.u8(if (document.editedByUser) FLAG_EDITED else 0)
        output.bytes(document.transcriptId.copyBytes())
        output.bytes(document.sourceFileId.copyBytes())
        output.bytes(document.sourceSha256)
        output.i64(document.createdAtMs)
        output.u8(document.mediaKind.ordinal)
        output.u8(language.size)
        output.u8(engine.size)
        output.u16(document.segments.size)
        output.bytes(language)
        output.bytes(engine)
        document.segments.forEachIndexed { index, segment ->
            output.i64(segment.startMs)
            output.i64(segment.endMs)
            // A missing confidence is written as -1.
            output.i32(segment.confidenceMicros ?: NO_CONFIDENCE)
            output.u16(segmentBytes[index].size)
            output.bytes(segmentBytes[index])
        }
        return output.result()
    }

    fun decode(raw: ByteArray): TranscriptDocument? {
        // Anything shorter than the 81-byte header with empty strings and no segments cannot be a
        // valid record.
        if (raw.size < PREFIX_BYTES + 16 * 2 +
            32 + 8 + 3 + 2
        ) {
            return null
        }
        return try {
            val input = Input(raw)
            if (input.u8() != MAGIC_1 || input.u8() != MAGIC_2 || input.u8() != VERSION) return null
            val flags = input.u8()
            if (flags and FLAG_EDITED.inv() != 0) return null
            val transcriptId = TranscriptId(input.bytes(16))
            val sourceFileId = FileId(input.bytes(16))
            val sourceSha256 = input.bytes(32)
            val createdAtMs = input.i64()
            val mediaKind = MediaKind.entries.getOrNull(input.u8()) ?: return null
            val languageLength = input.u8()
            val engineLength = input.u8()
            val segmentCount = input.u16()
            // Caps the count before buildList preallocates from it.
            if (segmentCount > 4096) return null
            val languageTag = input.bytes(languageLength).decodeToString(throwOnInvalidSequence = true)
            val engineId = input.bytes(engineLength).decodeToString(throwOnInvalidSequence = true)
            val segments = buildList(segmentCount) {
                repeat(segmentCount) {
                    val start = input.i64(); val end = input.i64(); val confidence = input.i32()
                    // A stored -1 maps to null. Any other value outside 0..1_000_000, such as
                    // 1_500_000, returns null from decode itself through the inline lambdas.
                    val micros = if (confidence == NO_CONFIDENCE) null else confidence.takeIf { it in 0..1_000_000 }
                        ?: return null
                    val textLength = input.u16()
                    add(
                        TranscriptSegment(
                            start, end,
                            input.bytes(textLength).decodeToString(throwOnInvalidSequence = true),
                            micros,
                        ),
                    )
                }
            }
            if (!input.finished()) return null
            TranscriptDocument(
                transcriptId, sourceFileId, sourceSha256, mediaKind, languageTag, engineId,
                createdAtMs, (flags and FLAG_EDITED) != 0, segments,
            )
        } catch (_: IllegalArgumentException) { null } catch (_: IndexOutOfBoundsException) { null } catch (_: CharacterCodingException) { null }
    }

    /**
     * Fills a fixed-size array, with each byte going through u8, which rejects values outside
     * 0..255. A language tag or engine id longer than 255 bytes therefore makes encode throw.
     */
    private class Output(size: Int) {
        private val value = ByteArray(size)
        private var offset = 0
        fun u8(number: Int) { require(number in 0..255); value[offset++] = number.toByte() }
        /**
         * Rejects counts or lengths above 65_535 before splitting them into high and low bytes.
         */
        fun u16(number: Int) { require(number in 0..UShort.MAX_VALUE.toInt()); u8(number ushr 8); u8(number and 0xff) }
        fun i32(number: Int) { repeat(4) { u8((number ushr (24 - it * 8)) and 0xff) } }
        fun i64(number: Long) { repeat(8) { u8(((number ushr (56 - it * 8)) and 0xffL).toInt()) } }
        fun bytes(bytes: ByteArray) { require(offset + bytes.size <= value.size); bytes.copyInto(value, offset); offset += bytes.size }
        /**
         * Returns the backing array itself, after checking that the precomputed size was filled
         * exactly.
         */
        fun result(): ByteArray = value.also { require(offset == value.size) }
    }

    /**
     * Reads sequentially from offset 0. u8 does no bounds check of its own, so reading past the
     * end throws from the array access.
     */
    private class Input(private val value: ByteArray) {
        private var offset = 0
        fun u8(): Int = value[offset++].toInt() and 0xff
        fun u16(): Int = (u8() shl 8) or u8()
        fun i32(): Int = (u8() shl 24) or (u8() shl 16) or (u8() shl 8) or u8()
        fun i64(): Long { var result = 0L; repeat(8) { result = (result shl 8) or u8().toLong() }; return result }
        fun bytes(count: Int): ByteArray { require(count >= 0 && offset + count <= value.size); return value.copyOfRange(offset, offset + count).also { offset += count } }
        fun finished(): Boolean = offset == value.size
    }

    private const val MAGIC_1 = 0x43
    private const val MAGIC_2 = 0x54
    private const val VERSION = 1
    private const val FLAG_EDITED = 0x01
    private const val NO_CONFIDENCE = -1
    /**
     * The magic bytes, the version byte and the flags byte.
     */
    private const val PREFIX_BYTES = 4
}
