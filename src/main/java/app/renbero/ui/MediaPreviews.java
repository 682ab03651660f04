/*
 * Static helpers that turn raw media bytes into previews or a playable buffer: a down-sampled
 * bitmap, filtered and possibly truncated text, a single video frame, or a SecureMediaBuffer for
 * audio and video. Each helper either returns its result or throws. The text and video helpers
 * route every throwable through sneakyThrow, so checked exceptions such as
 * CharacterCodingException leave them undeclared. The class has no instance fields, so both static
 * instances carry no state.
 */
package app.renbero.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import app.renbero.shared.media.MediaKind;
import app.renbero.transfer.MediaPayload;
import app.renbero.util.ByteArrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;

public final class MediaPreviews {
    public static final app.renbero.ui.MediaPreviews defaultInstance = new app.renbero.ui.MediaPreviews();
    public static final app.renbero.ui.MediaPreviews sharedInstance = new app.renbero.ui.MediaPreviews();

    //Image preview: the sample size doubles until both sides fit within 2048 pixels
    public static final Bitmap decodeImage(byte[] mediaData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header to fill outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(mediaData, 0, mediaData.length, options);
        // A non-positive size means the header could not be read, so decoding stops before any
        // pixel allocation.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("invalid image preview");
        }
        int sampleSize = 1;
        // Example: a 5000x3000 image still has 2500 > 2048 at 2, then 1250 and 750 at 4, so
        // sampleSize ends at 4.
        while (options.outWidth / sampleSize > 2048 || options.outHeight / sampleSize > 2048) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(mediaData, 0, mediaData.length, decodeOptions);
        // The full decode can still fail after the header pass succeeded.
        if (bitmap == null) {
            throw new IllegalArgumentException("image preview decode failed");
        }
        return bitmap;
    }

    //Text preview: decodes at most 262144 bytes as UTF-8; when the cut splits a character,
    //up to three trailing bytes are dropped. Control characters other than newline and tab are removed.
    public static final ClosableResource decodeText(String mimeType, byte[] mediaData) {
        try {
            // Non-text types return NotText without reading mediaData.
            if (!StringsKt.startsWith(mimeType, "text/", false)) {
                return app.renbero.ui.NotText.INSTANCE;
            }
            int sampleLength = Math.min(mediaData.length, 262144);
            String text = null;
            int decodeLength = sampleLength;
            while (text == null) {
                try {
                    // REPORT makes the decoder throw on bad bytes instead of substituting
                    // replacement characters, which the retry loop relies on.
                    String decoded = Charsets.UTF_8.newDecoder()
                            .onMalformedInput(CodingErrorAction.REPORT)
                            .onUnmappableCharacter(CodingErrorAction.REPORT)
                            .decode(ByteBuffer.wrap(mediaData, 0, decodeLength))
                            .toString();
                    text = decoded;
                } catch (CharacterCodingException error) {
                    // Only a sample cut from longer data is retried. With 300000 bytes, lengths
                    // 262144, 262143, 262142 and 262141 are tried, and a failure at 262141 is
                    // rethrown; data of at most 262144 bytes is rethrown on its first failure.
                    if (mediaData.length <= 262144 || decodeLength <= sampleLength - 3) {
                        throw error;
                    }
                    decodeLength--;
                }
            }
            StringBuilder filtered = new StringBuilder();
            for (int index = 0, end = text.length(); index < end; index++) {
                char current = text.charAt(index);
                // isISOControl covers U+0000 to U+001F and U+007F to U+009F, so carriage returns
                // are dropped too.
                if (current == '\n' || current == '\t' || !Character.isISOControl(current)) {
                    filtered.append(current);
                }
            }
            // The truncated flag depends only on the original length exceeding the sample, not on
            // trailing bytes dropped by the retry.
            return new app.renbero.ui.TruncatedText(filtered.toString(), mediaData.length > sampleLength);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    //Video preview: grabs the sync frame closest to the middle, at most two seconds in
    public static final app.renbero.ui.VideoFrame extractVideoFrame(
            byte[] mediaData,
            long durationMillis,
            boolean isCircle
    ) {
        try {
            app.renbero.ui.ByteArrayMediaSource dataSource = new app.renbero.ui.ByteArrayMediaSource();
            dataSource.data = mediaData;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(dataSource);
                // Half the duration, capped at 2000 ms and converted to microseconds: 3000 ms
                // gives 1500000, and 10000 ms gives 2000000.
                long markerMicroseconds = Math.min(durationMillis / 2L, 2000L) * 1000L;
                Bitmap frame = retriever.getFrameAtTime(
                        markerMicroseconds,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                );
                if (frame == null) {
                    throw new IllegalArgumentException("video preview decode failed");
                }
                return new app.renbero.ui.VideoFrame(frame, durationMillis, isCircle);
            } finally {
                // Runs on success and on failure, releasing the retriever and clearing the data
                // source's reference to the bytes.
                retriever.release();
                dataSource.data = null;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    //Takes the bytes out of the payload; they are wiped when the media cannot be played
    public static SecureMediaBuffer toPlayableMedia(MediaPayload payload) {
        Intrinsics.checkNotNullParameter(payload, "payload");
        byte[] mediaData = payload.payload;
        // The payload gives up its array before anything can fail, so it no longer references the
        // bytes and close below sees an empty array.
        payload.payload = new byte[0];
        try {
            MediaKind kind = payload.mediaKind;
            // Only AUDIO, VIDEO and VIDEO_CIRCLE pass; any other kind, null included, throws.
            if (kind != MediaKind.AUDIO
                    && kind != MediaKind.VIDEO
                    && kind != MediaKind.VIDEO_CIRCLE) {
                throw new IllegalArgumentException("media is not playable");
            }
            return new SecureMediaBuffer(payload.fileId, kind, mediaData);
        } catch (Exception error) {
            // On failure the extracted bytes are wiped before the exception propagates.
            ByteArrays.zeroize(mediaData);
            throw error;
        } finally {
            // The payload is closed on both the success and the failure path.
            payload.close();
        }
    }

    //Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; callers write
        // throw sneakyThrow(error) so the compiler sees a throw, and no value is ever returned.
        throw (T) thrown;
    }
}
