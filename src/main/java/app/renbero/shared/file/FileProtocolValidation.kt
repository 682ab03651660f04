/*
 * Holds the protocol's size and count limits, together with checks for chunk counts, display
 * names, MIME types and range lists; each check throws IllegalArgumentException on a violation.
 */
package app.renbero.shared.file

object FileProtocolValidation {
    const val MAX_FILE_BYTES = 2_147_483_648L
    const val MIN_CHUNK_BYTES = 1_024
    const val MAX_CHUNK_BYTES = 48 * 1_024
    /**
     * The largest sealed chunk accepted on the wire, 64 bytes more than MAX_CHUNK_BYTES.
     */
    const val MAX_SEALED_CHUNK_BYTES = 49_216
    const val MIN_SEALED_CHUNK_BYTES = 16
    const val MAX_RANGES = 1_024
    const val MAX_NAME_UTF8_BYTES = 255
    const val MAX_MIME_BYTES = 127
    /**
     * Thirty days in milliseconds.
     */
    const val MAX_LIFETIME_MS = 30L * 24L * 60L * 60L * 1_000L

    fun chunkCount(byteCount: Long, chunkSize: Int): Int {
        require(byteCount in 0..MAX_FILE_BYTES) { "file exceeds protocol beta limit" }
        require(chunkSize in MIN_CHUNK_BYTES..MAX_CHUNK_BYTES) { "invalid chunk size" }
        // An empty file has no chunks; the formula below would give 1 for it.
        if (byteCount == 0L) {
            return 0
        }
        // Ceiling division: 100,000 bytes in 49,152-byte chunks gives (99,999 / 49,152) + 1 = 3
        // chunks, while exactly 98,304 bytes gives 2.
        val count = ((byteCount - 1L) / chunkSize.toLong()) + 1L
        require(count <= Int.MAX_VALUE) { "too many chunks" }
        return count.toInt()
    }

    fun requireSafeDisplayName(name: String) {
        val utf8 = name.encodeToByteArray()
        require(utf8.size in 1..MAX_NAME_UTF8_BYTES) { "invalid display name length" }
        // Rejects NUL and both path separators, so the name cannot contain a directory path.
        require(name.none { it == '\u0000' || it == '/' || it == '\\' }) { "display name contains a path" }
        require(name != "." && name != "..") { "display name contains traversal" }
    }

    fun requireMime(mime: String) {
        val utf8 = mime.encodeToByteArray()
        require(utf8.size in 1..MAX_MIME_BYTES) { "invalid MIME length" }
        // Bytes are compared as signed values, so every non-ASCII UTF-8 byte is negative and
        // fails, as do space and control characters.
        require(utf8.all { it in 0x21..0x7E }) { "MIME must be printable ASCII" }
        require('/' in mime) { "MIME must contain type/subtype" }
    }

    /**
     * Ranges must be ascending and disjoint; adjacent ranges such as (0, 3) then (3, 2) pass,
     * while (0, 3) then (2, 1) fail.
     */
    fun requireRanges(ranges: List<ChunkRange>) {
        require(ranges.size <= MAX_RANGES) { "too many ranges" }
        var previousLast = -1L
        ranges.forEach { range ->
            require(range.startIndex > previousLast) { "ranges overlap or are unsorted" }
            // The last index is computed in Long, so start plus count cannot overflow Int.
            previousLast = range.startIndex + range.count.toLong() - 1L
        }
    }
}
