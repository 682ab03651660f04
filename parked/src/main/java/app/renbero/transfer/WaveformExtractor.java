/*
 * Opens a file or content URI on a MediaExtractor, picks the first audio track and configures a
 * MediaCodec decoder from its format. It then loops, feeding compressed samples in and draining
 * PCM out, until end of stream or a long run of timeouts. For each interleaved frame it reduces
 * the channels to one peak level in 0..1 and adds it to a PeakAccumulator, whose buckets become
 * the returned bytes. Problems inside the decode path yield an empty array, and the finally block
 * releases the codec, the extractor and the descriptor.
 */
package app.renbero.transfer;

import app.renbero.internal.ResultUtils;
import app.galrabex.TimeUtils;
import waveform.PeakAccumulator;
import iteration.BitIterator;
import app.renbero.regex.StringUtils2;
import lang.Preconditions;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Builds a 64-entry peak-amplitude waveform by decoding the first audio track with MediaCodec.

public final class WaveformExtractor {

    public static byte[] extractWaveform(ContentResolver resolver, Uri uri, long durationMs) throws IOException {
        Preconditions.checkNotNullParameter(resolver, "resolver");
        Preconditions.checkNotNullParameter(uri, "uri");
        // Durations outside 1 ms to 600000 ms (ten minutes) return an empty array before anything
        // is opened; durationMs also sizes the accumulator.
        if (durationMs < 1 || durationMs > 10 * 60 * 1000L) return new byte[0];

        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        AssetFileDescriptor fd = null;
        try {
            // file: URIs are opened by path; all others go through the ContentResolver as a
            // read-only asset descriptor, which finally closes.
            if (Preconditions.areEqual(uri.getScheme(), "file")) {
                String path = uri.getPath();
                if (path == null) throw new IllegalArgumentException("Required value was null.");
                extractor.setDataSource(path);
            } else {
                fd = resolver.openAssetFileDescriptor(uri, "r");
                if (fd == null) return new byte[0];
                // A negative length means the length is unknown, so the whole descriptor is used
                // instead of an offset and length range.
                if (fd.getLength() < 0) {
                    extractor.setDataSource(fd.getFileDescriptor());
                } else {
                    extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }

            // First track whose mime type starts with "audio/".
            BitIterator tracks = (BitIterator) TimeUtils.until(0, extractor.getTrackCount()).iterator();
            Integer audioTrackIndex = null;
            while (tracks.hasMore) {
                Object candidate = tracks.next();
                String m = extractor.getTrackFormat(((Number) candidate).intValue()).getString(MediaFormat.KEY_MIME);
                if (m == null || !StringUtils2.startsWith(m, "audio/", false)) continue;
                audioTrackIndex = (Integer) candidate;
                break;
            }
            // No track with an audio mime type, including tracks with no mime at all, gives an
            // empty array.
            if (audioTrackIndex == null) return new byte[0];

            // Selecting the track makes readSampleData return only this track's samples.
            extractor.selectTrack(audioTrackIndex);
            MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
            Preconditions.checkNotNullExpression(format, "getTrackFormat(...)");
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime == null) return new byte[0];

            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Frames expected per channel: 44100 Hz over 2000 ms gives 88200, passed with the
            // channel count to the accumulator.
            long totalPcmSamples = ((long) sampleRate) * durationMs / 1000L;
            // The accumulator and the PCM encoding are both replaced when the output format changes.
            PeakAccumulator[] accHolder = { new PeakAccumulator(totalPcmSamples, channels) };
            // 16-bit PCM is assumed until the decoder's output format names a pcm-encoding.
            int[] pcmEncoding = { AudioFormat.ENCODING_PCM_16BIT };

            codec = MediaCodec.createDecoderByType(mime);
            Preconditions.checkNotNull(codec);
            // With no surface and no crypto, decoded output arrives in byte buffers that are read
            // below.
            codec.configure(format, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean outputEos = false;
            boolean inputEos = false;
            // Each timeout waits up to 10 ms for output, plus up to 10 ms for input before the end
            // of input, so 200 in a row end a stalled decode after a few seconds instead of
            // looping forever.
            int allowedConsecutiveTryAgain = 200;
            int consecutiveTryAgain = 0;

            while (!outputEos && consecutiveTryAgain < allowedConsecutiveTryAgain) {
                if (!inputEos) {
                    int inputIndex = codec.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inputIndex);
                        // A null input buffer ends the loop early; whatever has been accumulated
                        // is still used.
                        if (buffer == null) break;
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        if (sampleSize >= 0) {
                            // The sample time is passed as the presentation timestamp, and advance
                            // moves on only after the sample is queued.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        } else {
                            // An empty buffer flagged end-of-stream tells the decoder no more
                            // input follows; from then on the loop only drains output.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEos = true;
                        }
                    }
                }

                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    consecutiveTryAgain++;
                    continue;
                }
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A format change counts as progress and resets the timeout run; the new
                    // accumulator drops any peaks gathered before it.
                    consecutiveTryAgain = 0;
                    MediaFormat outFormat = codec.getOutputFormat();
                    Preconditions.checkNotNullExpression(outFormat, "getOutputFormat(...)");
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    if (outFormat.containsKey("pcm-encoding")) {
                        pcmEncoding[0] = outFormat.getInteger("pcm-encoding");
                    }
                    accHolder[0] = new PeakAccumulator(((long) sampleRate) * durationMs / 1000L, channels);
                    continue;
                }
                // Other negative codes are skipped without resetting the timeout count.
                if (outputIndex < 0) continue;
                consecutiveTryAgain = 0;

                ByteBuffer buffer = codec.getOutputBuffer(outputIndex);
                PeakAccumulator acc = accHolder[0];
                if (buffer != null && bufferInfo.size > 0) {
                    // Position and limit restrict reading to this buffer's valid bytes; the order
                    // is set before the views are made, because each view takes the order in
                    // effect at creation.
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);

                    // Holds the channel count, the stride of one interleaved frame; stereo steps
                    // two samples at a time.
                    int samplesPerChannel = acc.channels;
                    if (pcmEncoding[0] == AudioFormat.ENCODING_PCM_FLOAT) {
                        int totalSamples = buffer.remaining() / 4;
                        float[] samples = new float[totalSamples];
                        buffer.asFloatBuffer().get(samples);
                        // Each frame adds one peak, the largest absolute value across its
                        // channels; a trailing partial frame is ignored, so 5 stereo samples give
                        // 2 frames.
                        for (int i = 0; i + samplesPerChannel <= totalSamples; i += samplesPerChannel) {
                            float peak = 0f;
                            for (int j = 0; j < samplesPerChannel; j++) {
                                peak = Math.max(peak, Math.abs(samples[i + j]));
                            }
                            // Float PCM can exceed the -1..1 range, so the peak is clamped to
                            // 0..1.
                            acc.add(TimeUtils.coerceIn(peak, 0f, 1f));
                        }
                    } else {
                        int totalSamples = buffer.remaining() / 2;
                        short[] samples = new short[totalSamples];
                        buffer.asShortBuffer().get(samples);
                        for (int i = 0; i + samplesPerChannel <= totalSamples; i += samplesPerChannel) {
                            int peak = 0;
                            for (int j = 0; j < samplesPerChannel; j++) {
                                peak = Math.max(peak, Math.abs(samples[i + j]));
                            }
                            // Dividing by 32768 maps 16-bit magnitudes to 0..1; the short is
                            // widened to int before abs, so -32768 becomes 32768 and gives exactly
                            // 1.0.
                            acc.add(peak / 32768.0f);
                        }
                    }
                }

                // End of stream is read from each real output buffer's flags and ends the loop
                // once this buffer is released.
                outputEos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Releasing hands the buffer back to the codec; render is false because nothing is
                // displayed.
                codec.releaseOutputBuffer(outputIndex, false);
            }

            PeakAccumulator result = accHolder[0];
            byte[] waveform;
            // An accumulator that received no frames, such as after an immediate end of stream,
            // yields an empty array instead of 64 zeros.
            if (result.count == 0L) {
                waveform = new byte[0];
            } else {
                waveform = new byte[64];
                for (int i = 0; i < 64; i++) {
                    // Each bucket value is narrowed to a byte, keeping its low 8 bits.
                    waveform[i] = (byte) ((int[]) result.buckets)[i];
                }
            }
            return waveform;
        } catch (Exception e) {
            // Any exception while opening, decoding or reading the buckets becomes an empty
            // result.
            return new byte[0];
        } finally {
            if (codec != null) {
                // A failing stop is caught so that release still runs.
                try { codec.stop(); } catch (Throwable e) { ResultUtils.failure(e); }
                codec.release();
            }
            extractor.release();
            if (fd != null) {
                // Closing can throw IOException, the one checked exception this method lets out.
                fd.close();
            }
        }
    }
}
