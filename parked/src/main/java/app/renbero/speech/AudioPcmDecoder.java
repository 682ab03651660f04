/*
 * Decodes the audio track of a media source into raw 16-bit PCM and streams the bytes to a
 * file-descriptor output stream, as a suspendable body run inside a task scope. invoke builds a
 * fresh copy through create, which stores the receiver scope, then runs invokeSuspend once and
 * returns Done. The body opens the source through the inspector, selects the audio track and
 * configures a decoder for that track's MIME type with 16-bit PCM requested. It then loops,
 * feeding compressed samples in and draining decoded buffers out, until an output buffer carries
 * the end-of-stream flag. Both the success path and the failure path stop and release the codec,
 * release the extractor and close the output stream.
 */
package app.renbero.speech;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;

import app.renbero.internal.ResultUtils;

import callbacks.ResumeCallback;
import collectionutil.ByteArrays;
import core.Done;
import core.ValuePair;
import functions.TwoArgFunction;
import markers.SuspendMarker;
import mediaprobe.MediaInspector;
import runtime.LanguageTagMerger;
import suspension.SuspendBody;
import tasks.CoroutineLauncher;
import tasks.TaskScope;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class AudioPcmDecoder extends SuspendBody implements TwoArgFunction {

    /**
     * Receives the decoded PCM bytes with no header. invokeSuspend closes it on success and on
     * failure, so each stream supports only one decode run.
     */
    public final ParcelFileDescriptor.AutoCloseOutputStream outputStream;
    public final MediaInspector trackSelector;
    public final SessionInfo descriptor;
    /**
     * Set by create to the receiver. invokeSuspend casts it to TaskScope and checks its context
     * for cancellation while decoding.
     */
    public Object scope;

    public AudioPcmDecoder(MediaInspector mediaInspector, SessionInfo sessionInfo, ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream, ResumeCallback continuation) {
        super(2, continuation);
        this.trackSelector = mediaInspector;
        this.descriptor = sessionInfo;
        this.outputStream = autoCloseOutputStream;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // invoke does not run this instance itself; it runs a copy that create has bound to the
        // receiver scope and completion.
        AudioPcmDecoder decoder = (AudioPcmDecoder) create((TaskScope) receiver, (ResumeCallback) completion);
        Object unit = Done.INSTANCE;
        decoder.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final ResumeCallback create(Object receiver, ResumeCallback completion) {
        AudioPcmDecoder decoder = new AudioPcmDecoder(this.trackSelector, this.descriptor, this.outputStream, completion);
        decoder.scope = receiver;
        return decoder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            MediaInspector inspector = this.trackSelector;
            OutputStream output = this.outputStream;
            TaskScope taskScope = (TaskScope) this.scope;
            SuspendMarker marker = SuspendMarker.COROUTINE_SUSPENDED;
            // A failed resume result is rethrown here, before any extractor or codec exists, so
            // there is nothing to clean up on that path.
            ResultUtils.throwOnFailure(result);
            MediaExtractor extractor = new MediaExtractor();
            MediaCodec mediaCodec = null;
            try {
                inspector.openSource(extractor, this.descriptor);
                // The pair holds the track index first and that track's MediaFormat second. The
                // same format object is then changed and used to configure the decoder.
                ValuePair track = MediaInspector.findAudioTrack(extractor);
                int trackIndex = ((Number) track.first).intValue();
                MediaFormat format = (MediaFormat) track.second;
                extractor.selectTrack(trackIndex);
                String mime = format.getString("mime");
                if (mime == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // 2: 16-bit PCM
                format.setInteger("pcm-encoding", 2);
                // The decoder is chosen by the track's MIME type. The pcm-encoding request set
                // above travels to it through configure.
                MediaCodec codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                mediaCodec = codec;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean outputDone = false;
                boolean inputDone = false;
                // Each pass both feeds input and drains output, so decoded data is taken out while
                // input is still being queued. The loop ends only when a buffer flagged
                // end-of-stream has been released.
                while (!outputDone) {
                    CoroutineLauncher.checkActive(taskScope.getContext());
                    if (!inputDone) {
                        // Waits up to 10000 microseconds (10 ms) for a free input buffer. A
                        // negative index skips feeding on this pass and goes on to drain output.
                        int inputIndex = codec.dequeueInputBuffer(10000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                            if (inputBuffer == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            inputBuffer.clear();
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);
                            // readSampleData returns a negative size once the track is exhausted.
                            // One empty buffer flagged end-of-stream is then queued, and inputDone
                            // stops any further reads.
                            if (sampleSize < 0) {
                                // 4: end-of-stream flag
                                codec.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                                inputDone = true;
                            } else {
                                // The sample's timestamp is passed as the presentation time.
                                // advance moves to the next sample only after this one is queued.
                                codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    int outputIndex = codec.dequeueOutputBuffer(info, 10000L);
                    // -1 is MediaCodec.INFO_TRY_AGAIN_LATER and -2 is INFO_OUTPUT_FORMAT_CHANGED.
                    // Other negative codes fall through every branch and are ignored.
                    if (outputIndex == -1) {
                        // no output available yet
                    } else if (outputIndex == -2) {
                        MediaFormat outputFormat = codec.getOutputFormat();
                        LanguageTagMerger.checkNotNullExpressionValue(outputFormat, "getOutputFormat(...)");
                        // A missing key is taken as 16-bit. Any other reported encoding throws,
                        // which goes through the failure cleanup and closes the output.
                        int encoding = outputFormat.containsKey("pcm-encoding") ? outputFormat.getInteger("pcm-encoding") : 2;
                        if (encoding != 2) {
                            throw new IllegalArgumentException("audio decoder did not produce 16-bit PCM");
                        }
                    } else if (outputIndex >= 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                        // A zero-size buffer, such as an empty end-of-stream buffer, writes
                        // nothing but is still checked for the flag and released below.
                        if (info.size > 0 && outputBuffer != null) {
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            // Copies go through a scratch array of at most 32768 bytes. Example:
                            // 100000 decoded bytes are written as 32768, 32768, 32768 and 1696,
                            // with a cancellation check before each write.
                            int chunkSize = Math.min(outputBuffer.remaining(), 32768);
                            byte[] chunk = new byte[chunkSize];
                            while (outputBuffer.hasRemaining()) {
                                CoroutineLauncher.checkActive(taskScope.getContext());
                                int count = Math.min(outputBuffer.remaining(), chunkSize);
                                outputBuffer.get(chunk, 0, count);
                                output.write(chunk, 0, count);
                            }
                            ByteArrays.wipe(chunk);
                        }
                        // Flag 4 is BUFFER_FLAG_END_OF_STREAM. It is read before the buffer is
                        // released, and every dequeued buffer is released without rendering.
                        outputDone = (info.flags & 4) != 0;
                        codec.releaseOutputBuffer(outputIndex, false);
                    }
                }
                output.flush();
            } catch (Throwable failure) {
                // A failure in stop is logged rather than thrown, so the codec release, extractor
                // release and stream close still run before the original failure is rethrown.
                if (mediaCodec != null) {
                    try {
                        mediaCodec.stop();
                    } catch (Throwable stopFailure) {
                        ResultUtils.logFailure(stopFailure);
                    }
                }
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
                extractor.release();
                output.close();
                throw failure;
            }
            // The success path uses the same teardown order as the failure path: stop, then
            // release the codec, release the extractor and close the output.
            try {
                mediaCodec.stop();
            } catch (Throwable stopFailure) {
                ResultUtils.logFailure(stopFailure);
            }
            mediaCodec.release();
            extractor.release();
            output.close();
            return Done.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
