/*
 * Decodes the first audio track of a file or content URI and feeds its decoded PCM samples into
 * WaveformBuckets, returning that object's result bytes, or an empty array for unsupported input
 * or any exception. MediaExtractor reads compressed samples into the codec's input buffers. Each
 * decoded output buffer is read as little-endian 16-bit or float samples, depending on the
 * encoding last reported by the codec. When the output format changes, the buckets are rebuilt
 * with the new sample rate and channel count. The finally block releases the codec, then the
 * extractor, then the descriptor.
 */
package app.renbero.file

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.nio.ByteOrder

object AndroidAudioWaveformExtractor {
    private const val DEFAULT_PEAKS = 64
    /**
     * Ten minutes. A duration of zero, a negative duration or anything longer returns an empty
     * array before any source is opened.
     */
    private const val MAXIMUM_WAVEFORM_DURATION_MS = 10 * 60_000L
    /**
     * Each dequeue call waits at most this many microseconds, which is 10 ms.
     */
    private const val TIMEOUT_US = 10_000L
    /**
     * Counts only consecutive output polls that return TRY_AGAIN_LATER, each up to 10 ms, so about
     * two seconds of decoder silence ends decoding.
     */
    private const val MAXIMUM_IDLE_POLLS = 200

    fun extract(
        resolver: ContentResolver,
        uri: Uri,
        durationMs: Long,
        peakCount: Int = DEFAULT_PEAKS,
    ): ByteArray {
        if (durationMs !in 1L..MAXIMUM_WAVEFORM_DURATION_MS) return ByteArray(0)
        val extractor = MediaExtractor()
        var descriptor: AssetFileDescriptor? = null
        var codec: MediaCodec? = null
        return try {
            // "file" URIs are opened by path. Other schemes go through the resolver, and a null
            // descriptor returns an empty array.
            if (uri.scheme == "file") {
                extractor.setDataSource(requireNotNull(uri.path))
            } else {
                descriptor = resolver.openAssetFileDescriptor(uri, "r") ?: return ByteArray(0)
                // A negative length means the descriptor's length is unknown, so the whole
                // descriptor is read. Otherwise only the range that starts at startOffset is read.
                if (descriptor.length < 0L) {
                    extractor.setDataSource(descriptor.fileDescriptor)
                } else {
                    extractor.setDataSource(
                        descriptor.fileDescriptor,
                        descriptor.startOffset,
                        descriptor.length,
                    )
                }
            }
            // Picks the lowest-indexed track whose MIME type starts with "audio/". A source with
            // no such track returns an empty array.
            val audioTrack = (0 until extractor.trackCount).firstOrNull { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return ByteArray(0)
            extractor.selectTrack(audioTrack)
            val format = extractor.getTrackFormat(audioTrack)
            val mimeType = format.getString(MediaFormat.KEY_MIME) ?: return ByteArray(0)
            // getInteger throws if the key is missing, and the catch below turns that into an
            // empty array.
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var encoding = AudioFormat.ENCODING_PCM_16BIT
            // The frame estimate is computed in Long, for example 44100 Hz × 90000 ms / 1000 =
            // 3,969,000 frames.
            var buckets = WaveformBuckets(
                totalFrames = sampleRate * durationMs / 1_000L,
                channels = channelCount,
                peakCount = peakCount,
            )
            codec = MediaCodec.createDecoderByType(mimeType)
            codec.configure(format, null, null, 0)
            codec.start()
            val bufferInfo = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            // Gives up once the decoder has produced nothing for too many consecutive polls.
            var idlePolls = 0
            while (!outputDone && idlePolls < MAXIMUM_IDLE_POLLS) {
                if (!inputDone) {
                    val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    // A negative index means no input buffer is free yet, so this pass only polls
                    // for output.
                    if (inputIndex >= 0) {
                        val inputBuffer = codec.getInputBuffer(inputIndex) ?: break
                        val size = extractor.readSampleData(inputBuffer, 0)
                        // readSampleData returns a negative size once samples run out. Then an
                        // empty buffer flagged END_OF_STREAM is queued, and input stops.
                        if (size >= 0) {
                            codec.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        } else {
                            codec.queueInputBuffer(
                                inputIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                            )
                            inputDone = true
                        }
                    }
                }
                val outputIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                when {
                    outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> idlePolls += 1
                    outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val outputFormat = codec.outputFormat
                        sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        if (outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                            // The encoding stays 16-bit unless the output format names a PCM
                            // encoding.
                            encoding = outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                        }
                        // The new instance replaces the old one, so anything already accepted by
                        // the previous buckets is not carried over.
                        buckets = WaveformBuckets(
                            totalFrames = sampleRate * durationMs / 1_000L,
                            channels = channelCount,
                            peakCount = peakCount,
                        )
                        idlePolls = 0
                    }
                    outputIndex >= 0 -> {
                        val outputBuffer = codec.getOutputBuffer(outputIndex)
                        if (outputBuffer != null && bufferInfo.size > 0) {
                            // The buffer is limited to the valid region and set to little-endian
                            // before the views are made, since the views take that order. For
                            // example, 4096 bytes become 1024 floats or 2048 shorts.
                            outputBuffer.position(bufferInfo.offset)
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                            outputBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            if (encoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                val samples = FloatArray(outputBuffer.remaining() / 4)
                                outputBuffer.asFloatBuffer().get(samples)
                                buckets.acceptFloat(samples)
                            } else {
                                val samples = ShortArray(outputBuffer.remaining() / 2)
                                outputBuffer.asShortBuffer().get(samples)
                                buckets.acceptPcm16(samples)
                            }
                        }
                        // The end-of-stream flag is checked even on empty buffers, so a zero-size
                        // final buffer still ends the loop.
                        outputDone = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        // Returns the buffer to the codec after its samples have been copied out,
                        // so the codec can reuse it.
                        codec.releaseOutputBuffer(outputIndex, false)
                        idlePolls = 0
                    }
                }
            }
            // Also reached when the idle limit or a null input buffer stops the loop, so partial
            // data still yields a result.
            buckets.result()
        } catch (_: Exception) {
            ByteArray(0)
        } finally {
            codec?.let {
                // stop is guarded so that any exception it throws does not prevent release and the
                // cleanup that follows.
                runCatching { it.stop() }
                it.release()
            }
            extractor.release()
            descriptor?.close()
        }
    }
}
