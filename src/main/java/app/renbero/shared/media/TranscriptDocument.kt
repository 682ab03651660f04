package app.renbero.shared.media

import app.renbero.shared.file.FileId

/** Transcript of a media file, made of segments ordered by start time. */
class TranscriptDocument(
    val transcriptId: TranscriptId,
    val sourceFileId: FileId,
    val sourceSha256: ByteArray,
    val mediaKind: MediaKind,
    val languageTag: String,
    val engineId: String,
    val createdAtMs: Long,
    val editedByUser: Boolean,
    val segments: List<TranscriptSegment>,
) {
    /**
     * The checks run on construction, so every instance keeps these limits; a breach throws
     * IllegalArgumentException.
     */
    init {
        require(sourceSha256.size == 32) { "source hash must be SHA-256" }
        require(createdAtMs >= 0) { "invalid transcript creation time" }
        require(segments.size <= 4096) { "too many transcript segments" }
        // Only starts are ordered, so segments may overlap; each end stays within 24 hours and
        // all text together within 1 MiB.
        require(segments.zipWithNext().all { (a, b) -> a.startMs <= b.startMs }) { "transcript segments are unsorted" }
        require(segments.all { it.endMs <= 86_400_000L }) { "transcript exceeds maximum duration" }
        // Counts UTF-8 bytes, not characters: 1_048_576 bytes is 1 MiB, so Cyrillic text fits
        // about half as many letters.
        require(segments.sumOf { it.text.encodeToByteArray().size.toLong() } <= 1_048_576L) { "transcript text is too large" }
    }

    /**
     * Compares the hash by content, because ByteArray equality compares references.
     */
    override fun equals(other: Any?): Boolean = other is TranscriptDocument &&
        transcriptId == other.transcriptId && sourceFileId == other.sourceFileId &&
        sourceSha256.contentEquals(other.sourceSha256) && mediaKind == other.mediaKind &&
        languageTag == other.languageTag && engineId == other.engineId &&
        createdAtMs == other.createdAtMs && editedByUser == other.editedByUser && segments == other.segments

    override fun hashCode(): Int = listOf(transcriptId, sourceFileId, sourceSha256.contentHashCode(), mediaKind,
        languageTag, engineId, createdAtMs, editedByUser, segments).hashCode()
}
