/*
 * Decrypted preview bytes with their media details. consume hands the array over once and leaves
 * an empty one, so close no longer wipes it.
 */
package app.renbero.file

import app.renbero.shared.media.MediaKind

internal class IncomingPreviewPayload internal constructor(
    val displayName: String,
    val detectedMime: String,
    val mediaKind: MediaKind,
    val durationMs: Long,
    val waveformPeaks: ByteArray,
    private var clearBytes: ByteArray,
) : AutoCloseable {
    fun consume(): ByteArray = clearBytes.also { clearBytes = ByteArray(0) }

    override fun close() {
        clearBytes.fill(0)
        clearBytes = ByteArray(0)
        waveformPeaks.fill(0)
    }
}
