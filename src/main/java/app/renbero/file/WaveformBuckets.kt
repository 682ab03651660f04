/*
 * Reduces streamed audio to a fixed number of peak bytes. For each frame, the loudest channel is
 * scaled to 0..255. That value is kept as a running maximum in a bucket chosen by the frame's
 * position within the expected frame count.
 */
package app.renbero.file

import kotlin.math.abs

class WaveformBuckets(totalFrames: Long, private val channels: Int, private val peakCount: Int) {
    /**
     * Kept at 1 or more so the bucket division never divides by zero.
     */
    private val expectedFrames = maxOf(1L, totalFrames)
    private var framesSeen = 0L
    private val peaks = IntArray(peakCount)

    init { require(channels > 0 && peakCount in 1..256) }

    fun acceptPcm16(samples: ShortArray) {
        var offset = 0
        // Stops before a partial frame, and leftover samples are not carried into the next call.
        while (offset + channels <= samples.size) {
            var peak = 0
            repeat(channels) { channel -> peak = maxOf(peak, abs(samples[offset + channel].toInt())) }
            // Dividing by 32768 maps the most negative sample, -32768, to exactly 1.0.
            acceptPeak(peak / 32_768f)
            offset += channels
        }
    }

    fun acceptFloat(samples: FloatArray) {
        var offset = 0
        while (offset + channels <= samples.size) {
            var peak = 0f
            repeat(channels) { channel -> peak = maxOf(peak, abs(samples[offset + channel])) }
            acceptPeak(peak.coerceIn(0f, 1f))
            offset += channels
        }
    }

    private fun acceptPeak(value: Float) {
        // For example, with 100 expected frames and 10 peaks, frame 37 lands in bucket 3
        // (370/100). Frames beyond the expected count go into the last bucket.
        val bucket = minOf(peakCount - 1, ((framesSeen * peakCount) / expectedFrames).toInt())
        peaks[bucket] = maxOf(peaks[bucket], (value.coerceIn(0f, 1f) * 255).toInt())
        framesSeen++
    }

    /**
     * Returns empty when no frame was seen. Values above 127 read back as negative signed bytes.
     */
    fun result(): ByteArray = if (framesSeen == 0L) ByteArray(0) else ByteArray(peakCount) { peaks[it].toByte() }
}
