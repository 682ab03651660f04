/*
 * Builds a small preview bitmap for a content URI as a coroutine body, choosing the decoder by
 * MIME prefix. invoke goes through create, which makes a new instance carrying the same MIME type,
 * context and URI, and then runs invokeSuspend. invokeSuspend never suspends and does all its I/O
 * in one pass. Images are decoded twice, first for bounds only and then with a power-of-two sample
 * size, while videos yield one frame through MediaMetadataRetriever.
 */
package app.renbero.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ThumbnailLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Bitmap>, Object> {
    public final /* synthetic */ Context $ctx;
    public final /* synthetic */ String $mime;
    public final /* synthetic */ Uri $uri;
    public /* synthetic */ Object L$0;

    /**
     * Stores the three inputs and hands the continuation to the superclass with arity 2, matching
     * the scope-and-continuation signature.
     */
    public ThumbnailLoader(String mime, Context context, Uri uri, Continuation gVar) {
        super(2, gVar);
        this.$mime = mime;
        this.$ctx = context;
        this.$uri = uri;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Bitmap> gVar) {
        return ((ThumbnailLoader) create(coroutineScope, gVar)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> gVar) {
        // Each call gets a new instance, so per-call fields such as L$0 are not shared with this
        // one.
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this.$mime, this.$ctx, this.$uri, gVar);
        thumbnailLoader.L$0 = obj;
        return thumbnailLoader;
    }

    // Loads a small preview bitmap for an image or video; returns null on any failure.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure instead of running the body.
        ResultKt.throwOnFailure(obj);
        String str = this.$mime;
        Object result;
        try {
            Context context = this.$ctx;
            Uri uri = this.$uri;
            if (StringsKt.startsWith(str, "image/", false)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int sampleSize = 1;
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels,
                // which is why a second stream must be opened for the real decode.
                options.inJustDecodeBounds = true;
                InputStream stream = context.getContentResolver().openInputStream(uri);
                if (stream != null) {
                    try {
                        BitmapFactory.decodeStream(stream, null, options);
                    } catch (Throwable th) {
                        // Closes the stream while keeping the original throwable, then rethrows so
                        // the outer catch turns it into a null result.
                        CloseableKt.closeFinally(stream, th);
                        throw th;
                    }
                    stream.close();
                }
                // Double the sample size until both sides fit within 192 pixels
                while (options.outWidth / sampleSize > 192 || options.outHeight / sampleSize > 192) {
                    // Example: a 1000 by 600 image goes 1, 2, 4, 8, since 1000/8 is 125 and 600/8
                    // is 75; with integer division a 385-pixel side stops at 2 because 385/2 is
                    // 192.
                    sampleSize *= 2;
                }
                InputStream sampledStream = context.getContentResolver().openInputStream(uri);
                if (sampledStream == null) {
                    // A missing second stream gives a null bitmap rather than an exception.
                    result = null;
                } else {
                    try {
                        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
                        sampledOptions.inSampleSize = sampleSize;
                        result = BitmapFactory.decodeStream(sampledStream, null, sampledOptions);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(sampledStream, th);
                        throw th;
                    }
                    sampledStream.close();
                }
            } else if (StringsKt.startsWith(str, "video/", false)) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                    if (descriptor != null) {
                        try {
                            mediaMetadataRetriever.setDataSource(descriptor.getFileDescriptor());
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(descriptor, th);
                            throw th;
                        }
                        descriptor.close();
                    }
                    // Time zero with option 2, the library's closest-sync option, takes the sync
                    // frame nearest the start.
                    result = mediaMetadataRetriever.getFrameAtTime(0L, 2);
                } catch (Throwable th) {
                    // Releases the retriever before rethrowing; the success path releases it
                    // below.
                    mediaMetadataRetriever.release();
                    throw th;
                }
                mediaMetadataRetriever.release();
            } else {
                result = null;
            }
        } catch (Throwable th) {
            // Any throwable from the resolver, decoder or retriever becomes a failure value
            // instead of propagating.
            result = ResultKt.createFailure(th);
        }
        // Failures collapse to null, so callers cannot tell an unreadable URI from an unsupported
        // MIME type.
        return result instanceof Result.Failure ? null : result;
    }
}
