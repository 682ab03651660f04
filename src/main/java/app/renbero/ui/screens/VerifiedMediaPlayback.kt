/*
 * Turns a one-shot preview payload into a holder for playable audio or video, taking ownership of
 * its clear bytes and zeroing them on close. The payload itself is closed by from whether or not
 * construction succeeds.
 */
package app.renbero.ui.screens

import app.renbero.file.IncomingPreviewPayload
import app.renbero.shared.media.MediaKind

/** Caller owns and must close every playback instance. */
internal class VerifiedMediaPlayback private constructor(
    val detectedMime: String,
    val mediaKind: MediaKind,
    val durationMs: Long,
    private var clearBytes: ByteArray?,
) : AutoCloseable {
    /**
     * Returns the held array itself, not a copy, so a caller's reference reads zeros after close;
     * calling it after close throws.
     */
    @Synchronized fun bytes(): ByteArray = requireNotNull(clearBytes) { "private playback is closed" }

    @Synchronized
    override fun close() {
        clearBytes?.fill(0)
        clearBytes = null
    }

    companion object {
        fun from(payload: IncomingPreviewPayload): VerifiedMediaPlayback {
            // The bytes are taken once here; from then on they must either pass to the new
            // instance or be wiped.
            val bytes = payload.consume()
            try {
                try {
                    require(
                        payload.mediaKind == MediaKind.AUDIO ||
                            payload.mediaKind == MediaKind.VIDEO ||
                            payload.mediaKind == MediaKind.VIDEO_CIRCLE,
                    ) { "media is not playable" }
                    return VerifiedMediaPlayback(
                        detectedMime = payload.detectedMime,
                        mediaKind = payload.mediaKind,
                        durationMs = payload.durationMs,
                        clearBytes = bytes,
                    )
                } catch (failure: Exception) {
                    // Wiping before rethrowing keeps a rejected, non-playable payload's bytes from
                    // staying in memory.
                    bytes.fill(0)
                    throw failure
                }
            } finally {
                payload.close()
            }
        }
    }
}
