/*
 * Validates a recorded video circle file as a suspend block and returns a VideoCircleOutputProof
 * when it passes. It first runs Mp4Timestamps over the MP4 boxes in place and syncs the file, then
 * inspects tracks with MediaExtractor and metadata with MediaMetadataRetriever, and finally
 * applies the size, duration, codec, metadata and timestamp rules in that order. Any failure
 * surfaces as an exception, mostly IllegalArgumentException with a reason string.
 */
package app.renbero.ui;

import P5.E7_2;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Arity-2 coroutine block over a CoroutineScope; each j call yields a new instance bound to the
 * same file and the supplied continuation.
 */
public final class VideoCircleValidator extends z6.i implements H6.e_2 {
    public final File file;

    public VideoCircleValidator(File file, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.file = file;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        // Builds a fresh instance for this continuation and runs its body at once with Unit as the
        // resumed value.
        return ((VideoCircleValidator) j((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).m(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation j(Object obj, kotlin.coroutines.Continuation continuation) {
        return new VideoCircleValidator(this.file, continuation);
    }

    @Override
    public final Object m(Object obj) {
        try {
            E7_2.b(obj);
            Set boxTypes = Mp4Timestamps.containerBoxes;
            File video = this.file;
            // Opened read-write; processBoxes gets the handle, the range from 0 to the file length
            // and the flag true, and getFD().sync() then forces pending writes to storage before
            // the media readers open the file.
            RandomAccessFile randomAccessFile = new RandomAccessFile(video, "rw");
            try {
                // A result below 3 rejects the file before any media check; 3 or more continues.
                if (Mp4Timestamps.processBoxes(randomAccessFile, 0L, randomAccessFile.length(), true) < 3) {
                    throw new IllegalArgumentException("required MP4 timestamp boxes are missing");
                }
                randomAccessFile.getFD().sync();
            } catch (Throwable th) {
                // Close the file with the failure attached, then rethrow it.
                try {
                    throw th;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(randomAccessFile, th);
                }
            }
            randomAccessFile.close();
            LinkedHashMap sensitiveKeys = MediaTagKeys.TAG_KEYS;
            // Checked after the box pass and close, so a missing, non-regular or empty file fails
            // here rather than inside the media readers.
            if (!video.isFile() || video.length() <= 0) {
                throw new IllegalArgumentException("missing normalized video circle");
            }
            long durationMs = 0L;
            MediaExtractor mediaExtractor = new MediaExtractor();
            String videoMime;
            String audioMime;
            int videoWidth;
            int videoHeight;
            try {
                mediaExtractor.setDataSource(video.getAbsolutePath());
                int trackCount = mediaExtractor.getTrackCount();
                videoMime = null;
                audioMime = null;
                videoWidth = 0;
                videoHeight = 0;
                // Only tracks with a mime string count. A second video or audio track, or a video
                // track with nonzero rotation-degrees, fails at once; tracks of other kinds are
                // skipped. Width and height come from the video track's format.
                for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                    String string = trackFormat.getString("mime");
                    if (string != null) {
                        if (kotlin.text.StringsKt.startsWith(string, "video/", false)) {
                            if (videoMime != null) {
                                throw new IllegalArgumentException("multiple video tracks are not allowed");
                            }
                            videoMime = string;
                            videoWidth = trackFormat.getInteger("width");
                            videoHeight = trackFormat.getInteger("height");
                            int rotation = trackFormat.containsKey("rotation-degrees") ? trackFormat.getInteger("rotation-degrees") : 0;
                            if (rotation != 0) {
                                throw new IllegalArgumentException("video-circle rotation metadata is not allowed");
                            }
                        } else if (kotlin.text.StringsKt.startsWith(string, "audio/", false)) {
                            if (audioMime != null) {
                                throw new IllegalArgumentException("multiple audio tracks are not allowed");
                            }
                            audioMime = string;
                        }
                    }
                }
            } finally {
                // The extractor is released on every path, including the throws inside the loop.
                mediaExtractor.release();
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(video.getAbsolutePath());
                // A numeric width or height from the retriever replaces the extractor's value;
                // missing or non-numeric text keeps the earlier one. Duration likewise stays 0
                // unless parsed, and 0 fails the range check below.
                String widthText = mediaMetadataRetriever.extractMetadata(18);
                if (widthText != null) {
                    Integer parsedWidth = kotlin.text.StringsKt.toIntOrNull(widthText);
                    if (parsedWidth != null) {
                        videoWidth = parsedWidth.intValue();
                    }
                }
                String heightText = mediaMetadataRetriever.extractMetadata(19);
                if (heightText != null) {
                    Integer parsedHeight = kotlin.text.StringsKt.toIntOrNull(heightText);
                    if (parsedHeight != null) {
                        videoHeight = parsedHeight.intValue();
                    }
                }
                String durationText = mediaMetadataRetriever.extractMetadata(9);
                if (durationText != null) {
                    Long parsedDuration = kotlin.text.StringsKt.toLongOrNull(durationText);
                    if (parsedDuration != null) {
                        durationMs = parsedDuration.longValue();
                    }
                }
                LinkedHashMap metadataKeys = MediaTagKeys.TAG_KEYS;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                // Each key in MediaTagKeys.TAG_KEYS is queried; a key is kept when the retriever
                // returns a value and Q6.l_2.H returns false for it. Any kept key fails the
                // metadata check below, with the key names joined into the message.
                for (Map.Entry entry : (Set<Map.Entry>) metadataKeys.entrySet()) {
                    String metadataValue = mediaMetadataRetriever.extractMetadata(((Number) entry.getValue()).intValue());
                    boolean retained = metadataValue != null && !Q6.l_2.H(metadataValue);
                    if (retained) {
                        linkedHashMap.put(entry.getKey(), entry.getValue());
                    }
                }
                Set retainedKeys = linkedHashMap.keySet();
                boolean timestampsSanitized = Mp4Timestamps.isSanitized(video);
                // The checks run in a fixed order, so the first broken rule decides the message:
                // size, duration, codecs, leftover metadata, then timestamps.
                if (videoWidth != 480 || videoHeight != 480) {
                    throw new IllegalArgumentException("video circle must be 480x480");
                }
                // Accepted range is 1 to 60000 ms inclusive: 60000 passes, while 0 and 60001 fail.
                if (durationMs < 1 || durationMs >= 60001) {
                    throw new IllegalArgumentException("invalid video-circle duration");
                }
                if (!kotlin.jvm.internal.Intrinsics.areEqual(videoMime, "video/avc")) {
                    throw new IllegalArgumentException("video circle must use H.264");
                }
                // A file without an audio track leaves audioMime null and fails here.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(audioMime, "audio/mp4a-latm")) {
                    throw new IllegalArgumentException("video circle must use AAC audio");
                }
                if (!retainedKeys.isEmpty()) {
                    throw new IllegalArgumentException(("sensitive video-circle metadata was retained: " + t6.m_2.H((Iterable) retainedKeys, null, null, null, null, 63)).toString());
                }
                if (!timestampsSanitized) {
                    throw new IllegalArgumentException("video-circle timestamps were not sanitized");
                }
                if (videoMime == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                if (audioMime == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // Width and height are always 480 at this point, since any other value was
                // rejected above.
                return new VideoCircleOutputProof(videoWidth, videoHeight, durationMs, videoMime, audioMime);
            } finally {
                // Released on the success path as well as after any failed check.
                mediaMetadataRetriever.release();
            }
        } catch (Throwable error) {
            // Every failure, checked or not, leaves through sneakyThrow unchanged, so callers see
            // the original exception type.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions from the file I/O without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
