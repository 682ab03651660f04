/*
 * Holds the metadata of one media attachment and rejects, at construction, any mix of fields that
 * does not fit its kind. Every instance has passed both the shared range limits and the per-kind
 * rules, and MediaAttachmentCodec.decode relies on this to turn bad records into null. equals and
 * hashCode are written out so that waveform bytes are compared by content.
 */
package app.renbero.shared.media

import app.renbero.shared.file.FileId
import app.renbero.shared.file.FileProtocolValidation

data class MediaAttachmentDescriptor(
    val fileId: FileId,
    val kind: MediaKind,
    val detectedMime: String,
    val durationMs: Long,
    val pixelWidth: Int,
    val pixelHeight: Int,
    val hasAudio: Boolean,
    val metadataStripped: Boolean,
    val waveformPeaks: ByteArray = ByteArray(0),
) {
    init {
        FileProtocolValidation.requireMime(detectedMime)
        require(durationMs in 0..MediaAttachmentValidation.MAX_MEDIA_DURATION_MS) { "invalid media duration" }
        require(pixelWidth in 0..MediaAttachmentValidation.MAX_PIXEL_DIMENSION) { "invalid media width" }
        require(pixelHeight in 0..MediaAttachmentValidation.MAX_PIXEL_DIMENSION) { "invalid media height" }
        require(waveformPeaks.size <= MediaAttachmentValidation.MAX_WAVEFORM_PEAKS) {
            "waveform is too large"
        }
        // Stills carry no duration and timed media need one, while documents and other files carry
        // no dimensions, duration or waveform.
        when (kind) {
            MediaKind.IMAGE -> {
                require(detectedMime.startsWith("image/") && durationMs == 0L)
                require(pixelWidth > 0 && pixelHeight > 0)
            }
            MediaKind.AUDIO -> {
                require(detectedMime.startsWith("audio/") && durationMs > 0)
                require(pixelWidth == 0 && pixelHeight == 0 && hasAudio)
            }
            MediaKind.VIDEO -> {
                require(detectedMime.startsWith("video/") && durationMs > 0)
                require(pixelWidth > 0 && pixelHeight > 0)
            }
            // For example, 480x480 at 30_000 ms with audio passes, while 480x640 fails because it
            // is not square and 120x120 fails because it is below the minimum.
            MediaKind.VIDEO_CIRCLE -> {
                require(detectedMime.startsWith("video/") && durationMs in 1..MediaAttachmentValidation.MAX_CIRCLE_DURATION_MS)
                require(
                    pixelWidth == pixelHeight &&
                        pixelWidth in MediaAttachmentValidation.MIN_CIRCLE_PIXELS..MediaAttachmentValidation.MAX_CIRCLE_PIXELS,
                )
                require(hasAudio) { "video circle must carry its audio track" }
            }
            MediaKind.DOCUMENT, MediaKind.OTHER -> {
                require(durationMs == 0L && pixelWidth == 0 && pixelHeight == 0)
                require(waveformPeaks.isEmpty())
            }
        }
    }

    /**
     * Compares waveformPeaks with contentEquals, because generated data-class equality would
     * compare the array by reference.
     */
    override fun equals(other: Any?): Boolean = other is MediaAttachmentDescriptor &&
        fileId == other.fileId && kind == other.kind && detectedMime == other.detectedMime &&
        durationMs == other.durationMs && pixelWidth == other.pixelWidth &&
        pixelHeight == other.pixelHeight && hasAudio == other.hasAudio &&
        metadataStripped == other.metadataStripped && waveformPeaks.contentEquals(other.waveformPeaks)

    /**
     * Mirrors equals field by field, so equal descriptors, including those with equal waveform
     * contents, produce the same hash.
     */
    override fun hashCode(): Int {
        var result = fileId.hashCode()
        result = 31 * result + kind.hashCode()
        result = 31 * result + detectedMime.hashCode()
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + pixelWidth
        result = 31 * result + pixelHeight
        result = 31 * result + hasAudio.hashCode()
        result = 31 * result + metadataStripped.hashCode()
        result = 31 * result + waveformPeaks.contentHashCode()
        return result
    }
}
