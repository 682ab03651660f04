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

/**
 * Coroutine body that works out the media kind and metadata of a chosen URI and builds an
 * attachment draft from it.
 */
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

    public MediaInspector(FileTransferService manager, Uri uri, MediaKind kind, boolean metadataStripped, String caption, byte[] batchId, int batchIndex, int batchCount, boolean viewOnce, x6.c_2 continuation) {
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
        return ((MediaInspector) j((kotlinx.coroutines.CoroutineScope) object, (x6.c_2) object2)).m(kotlin.Unit.INSTANCE);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new MediaInspector(manager, uri, kind, metadataStripped, caption, batchId, batchIndex, batchCount, viewOnce, continuation);
    }

    @Override
    public final Object m(Object obj) {
        try {
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            FileTransferService fileTransferService = this.manager;
            MediaKind mediaKind = this.kind;
            E7_2.b(obj);
            ContentResolver contentResolver = fileTransferService.contentResolver;
            Uri uri = this.uri;
            // The resolver's MIME type comes first. Without one, the lower-cased path extension is
            // looked up, and application/octet-stream is the last fallback.
            String type = contentResolver.getType(uri);
            if (type == null) {
                String path = uri.getPath();
                String strLowerCase = path == null ? null : Q6.l_2.X(path, '.', "").toLowerCase(Locale.ROOT);
                // An empty extension, such as a path ending in '.', counts as having no extension.
                if (strLowerCase != null && strLowerCase.length() <= 0) {
                    strLowerCase = null;
                }
                type = strLowerCase == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(strLowerCase);
                if (type == null) {
                    type = "application/octet-stream";
                }
            }
            if (mediaKind == null) {
                if (Q6.s_2.q(type, "image/", false)) {
                    mediaKind = MediaKind.IMAGE;
                } else if (Q6.s_2.q(type, "audio/", false)) {
                    mediaKind = MediaKind.AUDIO;
                } else if (Q6.s_2.q(type, "video/", false)) {
                    mediaKind = MediaKind.VIDEO;
                } else {
                    mediaKind = !Q6.s_2.q(type, "text/", false) && !type.equals("application/pdf") ? MediaKind.OTHER : MediaKind.DOCUMENT;
                }
            }
            ContentResolver contentResolver2 = fileTransferService.contentResolver;
            int iOrdinal = mediaKind.ordinal();
            // Ordinal 0 goes down the image path. Only the bounds are read, so image size does not
            // affect memory use here.
            if (iOrdinal == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream inputStreamOpenInputStream = contentResolver2.openInputStream(uri);
                if (inputStreamOpenInputStream == null) {
                    throw new IllegalStateException("cannot inspect selected image");
                }
                try {
                    // Only the bounds are decoded; no bitmap is returned in this mode
                    BitmapFactory.decodeStream(inputStreamOpenInputStream, null, options);
                } catch (Throwable th) {
                    O5.d0_2.a(inputStreamOpenInputStream, th);
                    throw th;
                }
                O5.d0_2.a(inputStreamOpenInputStream, null);
                // Zero or negative bounds mean the stream could not be decoded as an image.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IllegalArgumentException("invalid image dimensions");
                }
                int i = options.outWidth;
                return new MediaAttachmentDraft(mediaKind, i, options.outHeight, this.metadataStripped, this.caption, this.batchId, this.batchIndex, this.batchCount, this.viewOnce, 82);
            }
            if (iOrdinal != 1 && iOrdinal != 2 && iOrdinal != 3) {
                if (iOrdinal != 4 && iOrdinal != 5) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // Ordinals 4 and 5 get a draft with zero dimensions and no metadata; any other
                // ordinal outside 0 to 5 throws.
                return new MediaAttachmentDraft(mediaKind, 0, 0, this.metadataStripped, this.caption, this.batchId, this.batchIndex, this.batchCount, this.viewOnce, 94);
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // file: URIs are opened by path. Other schemes go through a read-only descriptor,
                // which is closed once the data source is set.
                if (kotlin.jvm.internal.Intrinsics.areEqual(uri.getScheme(), "file")) {
                    String path2 = uri.getPath();
                    if (path2 == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    mediaMetadataRetriever.setDataSource(path2);
                } else {
                    ParcelFileDescriptor parcelFileDescriptorOpenFileDescriptor = contentResolver2.openFileDescriptor(uri, "r");
                    if (parcelFileDescriptorOpenFileDescriptor == null) {
                        throw new IllegalStateException("cannot inspect selected media");
                    }
                    try {
                        mediaMetadataRetriever.setDataSource(parcelFileDescriptorOpenFileDescriptor.getFileDescriptor());
                    } catch (Throwable th) {
                        O5.d0_2.a(parcelFileDescriptorOpenFileDescriptor, th);
                        throw th;
                    }
                    O5.d0_2.a(parcelFileDescriptorOpenFileDescriptor, null);
                }
            } catch (Throwable th) {
                // The retriever is released if setup fails; after setup the finally block below
                // releases it.
                mediaMetadataRetriever.release();
                throw th;
            }
            // The has-audio flag defaults to true. A present value counts as true only for "yes",
            // "1" or "true". A missing value keeps it true only for AUDIO.
            boolean z = true;
            try {
                String strExtractMetadata = mediaMetadataRetriever.extractMetadata(9);
                Long lT = strExtractMetadata == null ? null : Q6.s_2.t(strExtractMetadata);
                // A missing or unparsable duration becomes 0.
                long jLongValue = lT == null ? 0L : lT.longValue();
                String strExtractMetadata2 = mediaMetadataRetriever.extractMetadata(16);
                if (strExtractMetadata2 != null) {
                    if (!strExtractMetadata2.equals("yes") && !strExtractMetadata2.equals("1") && !strExtractMetadata2.equalsIgnoreCase("true")) {
                        z = false;
                    }
                } else if (mediaKind != MediaKind.AUDIO) {
                    z = false;
                }
                MediaKind mediaKind2 = MediaKind.AUDIO;
                int iIntValue = 0;
                // Width and height are read only for non-audio kinds; audio keeps 0 for both.
                if (mediaKind != mediaKind2) {
                    String strExtractMetadata3 = mediaMetadataRetriever.extractMetadata(18);
                    Integer numS = strExtractMetadata3 == null ? null : Q6.s_2.s(strExtractMetadata3);
                    if (numS != null) {
                        iIntValue = numS.intValue();
                    }
                }
                int iIntValue2 = 0;
                if (mediaKind != mediaKind2) {
                    String strExtractMetadata4 = mediaMetadataRetriever.extractMetadata(19);
                    Integer numS2 = strExtractMetadata4 == null ? null : Q6.s_2.s(strExtractMetadata4);
                    if (numS2 != null) {
                        iIntValue2 = numS2.intValue();
                    }
                }
                boolean z2 = this.metadataStripped;
                // Only AUDIO gets waveform data, derived from the duration; every other kind
                // carries an empty array.
                byte[] bArrA = new byte[0];
                if (mediaKind == mediaKind2) {
                    bArrA = app.renbero.file.AndroidAudioWaveformExtractor.INSTANCE.extract(contentResolver2, uri, jLongValue, 64);
                }
                MediaAttachmentDraft mediaAttachmentDraft = new MediaAttachmentDraft(mediaKind, jLongValue, iIntValue, iIntValue2, z, z2, bArrA, this.caption, this.batchId, this.batchIndex, this.batchCount, this.viewOnce);
                return mediaAttachmentDraft;
            } finally {
                mediaMetadataRetriever.release();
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
