/*
 * Inspects a picked Uri before sending and returns a MediaAttachmentDraft that describes it. m
 * first resolves a MIME type: the resolver's type, then the path extension, then
 * application/octet-stream. When no kind was passed in, it infers one from that type. It then
 * branches on the kind's ordinal. Ordinal 0 reads image bounds, ordinals 1 to 3 read duration,
 * audio presence and frame size through MediaMetadataRetriever, and ordinals 4 and 5 get a draft
 * with zero dimensions. Every draft receives the caption, batch fields, metadataStripped and
 * viewOnce unchanged.
 */
package app.renbero.transfer;

import P5.E7_2;
import app.renbero.shared.media.MediaKind;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.InputStream;
import java.util.Locale;

public final class MediaInspector extends z6.i implements H6.e_2 {
    public final FileTransferService manager;
    public final Uri uri;
    public final MediaKind kind;
    public final boolean metadataStripped;
    public final String caption;
    public final byte[] batchId;
    public final int batchIndex;
    public final int batchCount;
    public final boolean viewOnce;

    /**
     * kind may be null; m then infers it from the MIME type instead of trusting a caller value.
     */
    public MediaInspector(FileTransferService manager, Uri uri, MediaKind kind, boolean metadataStripped, String caption, byte[] batchId, int batchIndex, int batchCount, boolean viewOnce, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.uri = uri;
        this.kind = kind;
        this.metadataStripped = metadataStripped;
        this.caption = caption;
        this.batchId = batchId;
        this.batchIndex = batchIndex;
        this.batchCount = batchCount;
        this.viewOnce = viewOnce;
    }

    @Override
    public final Object f(Object object, Object object2) {
        // f builds a fresh instance for the given continuation through j and runs m on it with
        // Unit; m has no suspension point, so it returns the draft or throws.
        return ((MediaInspector) j((kotlinx.coroutines.CoroutineScope) object, (kotlin.coroutines.Continuation) object2)).m(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation j(Object obj, kotlin.coroutines.Continuation continuation) {
        return new MediaInspector(manager, uri, kind, metadataStripped, caption, batchId, batchIndex, batchCount, viewOnce, continuation);
    }

    @Override
    public final Object m(Object obj) {
        try {
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            MediaKind mediaKind = this.kind;
            E7_2.b(obj);
            ContentResolver contentResolver = this.manager.contentResolver;
            Uri uri = this.uri;
            // When the resolver reports no type, the type is taken from the path's extension
            // instead.
            String type = contentResolver.getType(uri);
            if (type == null) {
                String path = uri.getPath();
                // The extension is taken with Q6.l_2.X using '.' and an empty default, then
                // lowercased in Locale.ROOT, so the lookup does not depend on the device locale; a
                // null path gives no extension.
                String extension = path == null ? null : Q6.l_2.X(path, '.', "").toLowerCase(Locale.ROOT);
                // An empty extension counts as none, so MimeTypeMap is not asked about it.
                if (extension != null && extension.length() <= 0) {
                    extension = null;
                }
                type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (type == null) {
                    type = "application/octet-stream";
                }
            }
            // The prefix tests are case-sensitive and run in order. For example, "text/plain" and
            // "application/pdf" become DOCUMENT, and "application/octet-stream" becomes OTHER.
            if (mediaKind == null) {
                if (kotlin.text.StringsKt.startsWith(type, "image/", false)) {
                    mediaKind = MediaKind.IMAGE;
                } else if (kotlin.text.StringsKt.startsWith(type, "audio/", false)) {
                    mediaKind = MediaKind.AUDIO;
                } else if (kotlin.text.StringsKt.startsWith(type, "video/", false)) {
                    mediaKind = MediaKind.VIDEO;
                } else {
                    mediaKind = !kotlin.text.StringsKt.startsWith(type, "text/", false) && !type.equals("application/pdf") ? MediaKind.OTHER : MediaKind.DOCUMENT;
                }
            }
            // The branches depend on the declaration order of MediaKind, so reordering that enum
            // changes which path each kind takes.
            int ordinal = mediaKind.ordinal();
            if (ordinal == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A null stream from the resolver means the image cannot be read, so inspection
                // stops with an error.
                InputStream input = contentResolver.openInputStream(uri);
                if (input == null) {
                    throw new IllegalStateException("cannot inspect selected image");
                }
                try {
                    // Only the bounds are decoded; no bitmap is returned in this mode
                    BitmapFactory.decodeStream(input, null, options);
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(input, th);
                    throw th;
                }
                // The stream is closed on both paths; when decoding throws, that failure is the
                // one passed to closeFinally and rethrown.
                kotlin.io.CloseableKt.closeFinally(input, null);
                // BitmapFactory leaves outWidth and outHeight non-positive when it cannot read an
                // image header, so this rejects files that do not decode as images.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IllegalArgumentException("invalid image dimensions");
                }
                return new MediaAttachmentDraft(mediaKind, options.outWidth, options.outHeight, this.metadataStripped, this.caption, this.batchId, this.batchIndex, this.batchCount, this.viewOnce, 82);
            }
            if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                if (ordinal != 4 && ordinal != 5) {
                    // Any ordinal beyond those handled throws, so adding a MediaKind value needs a
                    // new branch here.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                return new MediaAttachmentDraft(mediaKind, 0, 0, this.metadataStripped, this.caption, this.batchId, this.batchIndex, this.batchCount, this.viewOnce, 94);
            }
            // If setting the data source throws, the retriever is released at once; otherwise the
            // finally block further down releases it after the metadata is read.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // file Uris are handed to the retriever by path. Other schemes go through a
                // read-only descriptor, which is closed right after setDataSource.
                if (kotlin.jvm.internal.Intrinsics.areEqual(uri.getScheme(), "file")) {
                    String path2 = uri.getPath();
                    if (path2 == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    retriever.setDataSource(path2);
                } else {
                    ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r");
                    if (descriptor == null) {
                        throw new IllegalStateException("cannot inspect selected media");
                    }
                    try {
                        retriever.setDataSource(descriptor.getFileDescriptor());
                    } catch (Throwable th) {
                        kotlin.io.CloseableKt.closeFinally(descriptor, th);
                        throw th;
                    }
                    kotlin.io.CloseableKt.closeFinally(descriptor, null);
                }
            } catch (Throwable th) {
                retriever.release();
                throw th;
            }
            boolean hasAudio = true;
            try {
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Long parsedDuration = durationText == null ? null : kotlin.text.StringsKt.toLongOrNull(durationText);
                // A missing or non-numeric duration becomes 0; for example, "abc" gives 0 ms.
                long durationMs = parsedDuration == null ? 0L : parsedDuration.longValue();
                String hasAudioText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                if (hasAudioText != null) {
                    // Reported values count as audio only if they are "yes", "1" or "true" in any
                    // case, so "no" gives false. When nothing is reported, only AUDIO kinds keep
                    // true.
                    if (!hasAudioText.equals("yes") && !hasAudioText.equals("1") && !hasAudioText.equalsIgnoreCase("true")) {
                        hasAudio = false;
                    }
                } else if (mediaKind != MediaKind.AUDIO) {
                    hasAudio = false;
                }
                int pixelWidth = 0;
                // Frame width and height are only asked for when the kind is not AUDIO, and they
                // stay 0 when missing or unparsable.
                if (mediaKind != MediaKind.AUDIO) {
                    String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    Integer parsedWidth = widthText == null ? null : kotlin.text.StringsKt.toIntOrNull(widthText);
                    if (parsedWidth != null) {
                        pixelWidth = parsedWidth.intValue();
                    }
                }
                int pixelHeight = 0;
                if (mediaKind != MediaKind.AUDIO) {
                    String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    Integer parsedHeight = heightText == null ? null : kotlin.text.StringsKt.toIntOrNull(heightText);
                    if (parsedHeight != null) {
                        pixelHeight = parsedHeight.intValue();
                    }
                }
                byte[] waveformPeaks = new byte[0];
                // Only AUDIO kinds get a waveform, extracted with the duration and a count of 64;
                // every other kind carries an empty array.
                if (mediaKind == MediaKind.AUDIO) {
                    waveformPeaks = app.renbero.file.AndroidAudioWaveformExtractor.INSTANCE.extract(contentResolver, uri, durationMs, 64);
                }
                return new MediaAttachmentDraft(mediaKind, durationMs, pixelWidth, pixelHeight, hasAudio, this.metadataStripped, waveformPeaks, this.caption, this.batchId, this.batchIndex, this.batchCount, this.viewOnce);
            } finally {
                retriever.release();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
