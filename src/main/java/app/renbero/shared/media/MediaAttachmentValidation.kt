/*
 * Limits shared by the attachment checks: media up to 24 hours, video circles up to one minute,
 * and circle sides from 240 to 1080 pixels.
 */
package app.renbero.shared.media

object MediaAttachmentValidation {
    const val MAX_MEDIA_DURATION_MS: Long = 86_400_000L
    const val MAX_CIRCLE_DURATION_MS: Long = 60_000L
    const val MAX_PIXEL_DIMENSION: Int = 16_384
    const val MIN_CIRCLE_PIXELS: Int = 240
    const val MAX_CIRCLE_PIXELS: Int = 1_080
    const val MAX_WAVEFORM_PEAKS: Int = 256
}
