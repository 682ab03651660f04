/*
 * Models the decoded forms an incoming preview can take for display. Only Image and Video hold a
 * Bitmap, and their close recycles it, so the bitmap must not be drawn after close; the other
 * cases close as no-ops.
 */
package app.renbero.ui.screens

import android.graphics.Bitmap

internal sealed interface RenderedIncomingPreview : AutoCloseable {
    data class Text(val excerpt: String, val truncated: Boolean) : RenderedIncomingPreview { override fun close() {} }
    data class Image(val bitmap: Bitmap) : RenderedIncomingPreview { override fun close() { bitmap.recycle() } }
    data class Video(val bitmap: Bitmap, val durationMs: Long, val circle: Boolean) : RenderedIncomingPreview { override fun close() { bitmap.recycle() } }
    data class Audio(val peaks: List<Float>, val durationMs: Long) : RenderedIncomingPreview { override fun close() {} }
    data object Unsupported : RenderedIncomingPreview { override fun close() {} }
}
