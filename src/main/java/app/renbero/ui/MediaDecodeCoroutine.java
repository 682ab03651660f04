/*
 * Turns a MediaPayload into a ClosableResource preview, choosing the decoder by the payload's
 * MediaKind ordinal. f builds a fresh instance through j and runs m with Unit. m takes the bytes
 * out of the source, decodes them by kind and returns the result.
 */
package app.renbero.ui;

import app.renbero.shared.media.MediaKind;
import app.renbero.transfer.MediaPayload;

import java.util.ArrayList;

public final class MediaDecodeCoroutine extends z6.i implements H6.e_2 {
    public final MediaPayload source;

    public MediaDecodeCoroutine(MediaPayload payload, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.source = payload;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        return ((MediaDecodeCoroutine) j((kotlinx.coroutines.CoroutineScope) p1, (kotlin.coroutines.Continuation) p2)).m(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation j(Object item, kotlin.coroutines.Continuation continuation) {
        // Each copy shares the same source, so once one run has cleared the source's payload, a
        // later run sees an empty array.
        return new MediaDecodeCoroutine(source, continuation);
    }

    @Override
    public final Object m(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        P5.E7_2.b(result);
        MediaPayload media = source;
        byte[] payload = media.payload;
        MediaKind tag = media.mediaKind;
        // The field is cleared before decoding, so the source loses its bytes even if decoding
        // throws; from here on, only the local reference reaches the decoder.
        media.payload = new byte[0];

        ClosableResource decoded;
        // the payload bytes are wiped and the source closed on every path
        try {
            int ordinal = tag.ordinal();
            long duration = media.sizeBytes;
            switch (ordinal) {
                case 0:
                    decoded = new BitmapImage(MediaPreviews.decodeImage(payload));
                    break;
                case 1:
                case 3:
                    decoded = MediaPreviews.extractVideoFrame(payload, duration, tag == MediaKind.VIDEO_CIRCLE);
                    break;
                case 2: {
                    byte[] bytes = media.secretKey;
                    ArrayList levels = new ArrayList(bytes.length);
                    int index = 0;
                    int len = bytes.length;
                    while (index < len) {
                        // Each secret-key byte becomes a level from 0.0 to 1.0. Masking with 255
                        // undoes sign extension, so byte -1 gives 255/255 = 1.0 and byte -128
                        // gives 128/255, about 0.502.
                        int raw = bytes[index];
                        float scaled = (raw & 255) / 255.0f;
                        levels.add(new Float(scaled));
                        index++;
                    }
                    decoded = new AudioContent(duration, levels);
                    break;
                }
                case 4:
                    decoded = MediaPreviews.decodeText(media.fileId, payload);
                    break;
                case 5:
                    decoded = EmptyPreview.INSTANCE;
                    break;
                // An ordinal above 5 throws here, and the finally block still runs before the
                // exception leaves m.
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
        } finally {
            t6.l_2.o(payload);
            media.close();
        }
        return decoded;
    }
}
