/*
 * Converts file transfer messages to and from a compact big-endian byte format. Every message
 * starts with a four-byte prefix (two magic bytes, a version and a kind code), then the 16-byte
 * file id and the fields for that kind. Encoding dispatches on the sealed message type, and
 * decoding dispatches on the kind code. A private Writer is sized up front from the exact field
 * layout and only returns once every byte is filled, while a private Reader checks bounds on each
 * read. Offers are signed over their encoding without the trailing signature, which is the output
 * of encodeOfferForSigning.
 */
package app.renbero.shared.file

import app.renbero.shared.media.MediaAttachmentCodec
import java.nio.charset.CharacterCodingException

object FileProtocolCodec {
    fun encode(message: FileTransferMessage): ByteArray = when (message) {
        is FileOffer -> encodeOffer(message, includeSignature = true)
        is FileAccept -> encodeRangesMessage(FileMessageKind.ACCEPT, message.fileId, message.wantedRanges, message.storageBudgetBytes)
        is FileChunk -> encodeChunk(message)
        is FileWant -> encodeRangesMessage(FileMessageKind.WANT, message.fileId, message.missingRanges, null)
        is FileMedia -> {
            // The descriptor has its own codec and runs to the end of the message, so it needs no
            // length field; 20 is the prefix plus the file id.
            val descriptor = MediaAttachmentCodec.encode(message.descriptor)
            Writer(20 + descriptor.size).apply {
                prefix(FileMessageKind.MEDIA)
                bytes(message.fileId.copyBytes())
                bytes(descriptor)
            }.result()
        }
        is FileAck -> Writer(29).apply {
            prefix(FileMessageKind.ACK)
            bytes(message.fileId.copyBytes())
            u8(message.status.code)
            i64(message.storedAndVerifiedBytes)
        }.result()
        is FileCancel -> Writer(21).apply {
            prefix(FileMessageKind.CANCEL)
            bytes(message.fileId.copyBytes())
            u8(message.reason.code)
        }.result()
        is FileKey -> Writer(52).apply {
            prefix(FileMessageKind.KEY)
            bytes(message.fileId.copyBytes())
            bytes(message.contentKey)
        }.result()
    }

    /**
     * Gives the same bytes as the wire offer minus the final 64-byte signature, so a receiver can
     * rebuild the signed input from a decoded offer.
     */
    fun encodeOfferForSigning(offer: FileOffer): ByteArray =
        encodeOffer(offer, includeSignature = false)

    /**
     * Returns null for malformed input instead of throwing: bad magic, unknown version or kind,
     * short fields, invalid UTF-8, out-of-range values or trailing bytes. The 20-byte minimum is
     * the prefix plus a file id, which every kind starts with.
     */
    fun decode(raw: ByteArray): FileTransferMessage? = try {
        if (raw.size < 20) {
            return null
        }
        val reader = Reader(raw)
        if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2) {
            return null
        }
        val version = reader.u8()
        if (version != VERSION_1 && version != VERSION_2) {
            return null
        }
        val kind = FileMessageKind.fromCode(reader.u8()) ?: return null
        // Version 2 is only valid for offers that carry a logical file id; every other kind must
        // use version 1.
        if (version == VERSION_2 && kind != FileMessageKind.OFFER) {
            return null
        }
        val message = when (kind) {
            FileMessageKind.OFFER -> decodeOffer(reader, version)
            FileMessageKind.ACCEPT -> decodeAccept(reader)
            FileMessageKind.CHUNK -> decodeChunk(reader)
            FileMessageKind.WANT -> FileWant(fileId(reader), ranges(reader))
            FileMessageKind.ACK -> FileAck(
                fileId = fileId(reader),
                status = FileAckStatus.fromCode(reader.u8()) ?: return null,
                storedAndVerifiedBytes = reader.i64()
            )
            FileMessageKind.CANCEL -> FileCancel(
                fileId = fileId(reader),
                reason = FileCancelReason.fromCode(reader.u8()) ?: return null
            )
            FileMessageKind.KEY -> FileKey(fileId(reader), reader.bytes(32))
            // The descriptor takes all remaining bytes, so the trailing-byte check below always
            // passes for this kind.
            FileMessageKind.MEDIA -> FileMedia(fileId(reader), MediaAttachmentCodec.decode(reader.remainingBytes()) ?: return null)
        }
        // Rejects messages that still have bytes after the last field.
        if (!reader.finished()) {
            return null
        }
        message
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: IndexOutOfBoundsException) {
        null
    } catch (e: CharacterCodingException) {
        null
    }

    private fun encodeOffer(offer: FileOffer, includeSignature: Boolean): ByteArray {
        // Only the signing path may encode an offer that lacks a 64-byte signature.
        require(!includeSignature || offer.originSignature.size == FILE_SIGNATURE_BYTES) { "signed offer required" }
        // Version 2 offers additionally carry a 16-byte logical file id.
        val version = if (offer.logicalFileId == null) VERSION_1 else VERSION_2
        val name = offer.displayName.encodeToByteArray()
        val mime = offer.detectedMime.encodeToByteArray()
        // Example: a signed version 1 offer named a.txt (5 bytes) with MIME text/plain (10 bytes)
        // needs 92 fixed bytes, 3 length bytes, 15 string bytes and 64 signature bytes, 174 in
        // all. The sum only matches if the origin device id, hash and logical id are 8, 32 and 16
        // bytes.
        val capacity = 4 + FILE_ID_BYTES + 8 + 8 + 4 + 4 + 8 + 8 + FILE_HASH_BYTES +
            (if (version == VERSION_2) 16 else 0) + 2 + 1 + name.size + mime.size +
            (if (includeSignature) FILE_SIGNATURE_BYTES else 0)
        return Writer(capacity).apply {
            prefix(FileMessageKind.OFFER, version)
            bytes(offer.fileId.copyBytes())
            bytes(offer.originDeviceId)
            i64(offer.byteCount)
            i32(offer.chunkSize)
            i32(offer.chunkCount)
            i64(offer.createdAtMs)
            i64(offer.expiresAtMs)
            bytes(offer.contentSha256)
            offer.logicalFileId?.let { bytes(it) }
            // Both lengths come before both strings; Writer rejects a name over 65,535 or a MIME
            // over 255 UTF-8 bytes.
            u16(name.size)
            u8(mime.size)
            bytes(name)
            bytes(mime)
            if (includeSignature) {
                bytes(offer.originSignature)
            }
        }.result()
    }

    /**
     * Reads the fields in exactly the order encodeOffer writes them; the 64-byte signature is
     * always read, so the unsigned signing encoding does not decode.
     */
    private fun decodeOffer(reader: Reader, version: Int): FileOffer {
        val fileId = fileId(reader)
        val originDeviceId = reader.bytes(8)
        val byteCount = reader.i64()
        val chunkSize = reader.i32()
        val chunkCount = reader.i32()
        val createdAtMs = reader.i64()
        val expiresAtMs = reader.i64()
        val contentSha256 = reader.bytes(FILE_HASH_BYTES)
        val logicalFileId = if (version == VERSION_2) reader.bytes(16) else null
        val nameLength = reader.u16()
        val mimeLength = reader.u8()
        // Strict decoding throws on invalid UTF-8 instead of substituting replacement characters.
        val displayName = reader.bytes(nameLength).decodeToString(throwOnInvalidSequence = true)
        val detectedMime = reader.bytes(mimeLength).decodeToString(throwOnInvalidSequence = true)
        val originSignature = reader.bytes(FILE_SIGNATURE_BYTES)
        return FileOffer(
            fileId = fileId,
            originDeviceId = originDeviceId,
            displayName = displayName,
            detectedMime = detectedMime,
            byteCount = byteCount,
            chunkSize = chunkSize,
            chunkCount = chunkCount,
            createdAtMs = createdAtMs,
            expiresAtMs = expiresAtMs,
            contentSha256 = contentSha256,
            originSignature = originSignature,
            logicalFileId = logicalFileId
        )
    }

    /**
     * The wire order is id, 8-byte storage budget, then ranges, matching what encodeRangesMessage
     * writes for ACCEPT.
     */
    private fun decodeAccept(reader: Reader): FileAccept =
        FileAccept(fileId(reader), reader.i64(), ranges(reader))

    /**
     * The layout is 4 bytes of prefix, 16 of id, 4 of index, 4 of length, then the sealed payload.
     */
    private fun encodeChunk(message: FileChunk): ByteArray = Writer(
        4 + 16 + 4 + 4 + message.sealedBytes.size
    ).apply {
        prefix(FileMessageKind.CHUNK)
        bytes(message.fileId.copyBytes())
        i32(message.chunkIndex)
        i32(message.sealedBytes.size)
        bytes(message.sealedBytes)
    }.result()

    private fun decodeChunk(reader: Reader): FileChunk {
        val fileId = fileId(reader)
        val index = reader.i32()
        val size = reader.i32()
        // The declared length is bounded before any copy, so only sealed sizes from 16 through
        // 49,216 bytes decode.
        require(size in FileProtocolValidation.MIN_SEALED_CHUNK_BYTES..FileProtocolValidation.MAX_SEALED_CHUNK_BYTES)
        return FileChunk(fileId, index, reader.bytes(size))
    }

    private fun encodeRangesMessage(
        kind: FileMessageKind,
        fileId: FileId,
        ranges: List<ChunkRange>,
        storageBudget: Long?
    ): ByteArray {
        // Unsorted or overlapping ranges throw before anything is written.
        FileProtocolValidation.requireRanges(ranges)
        // Example: an ACCEPT with three ranges needs 4 + 16 + 8 + 2 + 24 = 54 bytes; a WANT with
        // the same ranges needs 46.
        val capacity = 4 + 16 + (if (storageBudget == null) 0 else 8) + 2 + ranges.size * 8
        return Writer(capacity).apply {
            prefix(kind)
            bytes(fileId.copyBytes())
            if (storageBudget != null) {
                i64(storageBudget)
            }
            u16(ranges.size)
            ranges.forEach { range ->
                i32(range.startIndex)
                i32(range.count)
            }
        }.result()
    }

    /**
     * Defaults to version 1; only encodeOffer passes version 2.
     */
    private fun Writer.prefix(kind: FileMessageKind, version: Int = VERSION_1) {
        u8(MAGIC_1)
        u8(MAGIC_2)
        u8(version)
        u8(kind.code)
    }

    private fun fileId(reader: Reader): FileId = FileId(reader.bytes(FILE_ID_BYTES))

    /**
     * The count is capped before the list is allocated, and the decoded list then gets the same
     * order checks as on encoding.
     */
    private fun ranges(reader: Reader): List<ChunkRange> {
        val count = reader.u16()
        require(count <= FileProtocolValidation.MAX_RANGES)
        val result = ArrayList<ChunkRange>(count)
        repeat(count) {
            result += ChunkRange(reader.i32(), reader.i32())
        }
        FileProtocolValidation.requireRanges(result)
        return result
    }

    /**
     * Sequential cursor over one message; each read advances offset and throws
     * IllegalArgumentException instead of reading past the end.
     */
    private class Reader(private val data: ByteArray) {
        private var offset = 0

        fun u8(): Int {
            require(offset < data.size)
            return data[offset++].toInt() and 0xFF
        }

        fun u16(): Int = (u8() shl 8) or u8()

        /**
         * Big-endian; shifting the first byte into bit 24 restores negative values from their
         * two's complement form.
         */
        fun i32(): Int = (u8() shl 24) or (u8() shl 16) or (u8() shl 8) or u8()

        fun i64(): Long {
            var value = 0L
            repeat(8) { value = (value shl 8) or u8().toLong() }
            return value
        }

        fun bytes(count: Int): ByteArray {
            require(count >= 0 && offset + count <= data.size)
            return data.copyOfRange(offset, offset + count).also { offset += count }
        }

        fun finished(): Boolean = offset == data.size

        /**
         * Consumes the rest of the message, so finished() is true afterwards.
         */
        fun remainingBytes(): ByteArray = bytes(data.size - offset)
    }

    /**
     * Fixed-size output buffer whose size must equal the exact encoded length.
     */
    private class Writer(size: Int) {
        private val data = ByteArray(size)
        private var offset = 0

        fun u8(value: Int) {
            require(value in 0..0xFF)
            data[offset++] = value.toByte()
        }

        fun u16(value: Int) {
            require(value in 0..0xFFFF)
            u8(value ushr 8)
            u8(value and 0xFF)
        }

        fun i32(value: Int) {
            // Writes the four bytes most significant first.
            repeat(4) { u8((value ushr (24 - it * 8)) and 0xFF) }
        }

        fun i64(value: Long) {
            repeat(8) { u8(((value ushr (56 - it * 8)) and 0xFFL).toInt()) }
        }

        fun bytes(value: ByteArray) {
            require(offset + value.size <= data.size)
            value.copyInto(data, offset)
            offset += value.size
        }

        fun result(): ByteArray {
            // Catches any mismatch between a declared capacity and the fields actually written.
            require(offset == data.size) { "wire size mismatch" }
            return data
        }
    }

    /**
     * These are the first two bytes of every message; decode rejects input that starts with
     * anything else.
     */
    private const val MAGIC_1 = 0x43
    private const val MAGIC_2 = 0x46
    private const val VERSION_1 = 0x01
    private const val VERSION_2 = 0x02
}
