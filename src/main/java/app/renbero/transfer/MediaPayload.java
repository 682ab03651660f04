/*
 * Bundles one media item's file ID, kind, size, secret key and payload bytes, and on close hands
 * the payload and key to t6.l_2.o and points payload at an empty array.
 */
package app.renbero.transfer;

import app.renbero.shared.media.MediaKind;

import kotlin.jvm.internal.Intrinsics;

public final class MediaPayload implements AutoCloseable {
    public final String fileId;
    public final MediaKind mediaKind;
    public byte[] payload;
    public final byte[] secretKey;
    public final long sizeBytes;

    public MediaPayload(
        String id,
        String fileId,
        MediaKind mediaKind,
        long sizeBytes,
        byte[] secretKey,
        byte[] payload) {
        // Only mediaKind is null-checked; the arrays are kept exactly as passed, so they stay
        // shared with the caller.
        Intrinsics.checkNotNullParameter(mediaKind, "mediaKind");
        this.fileId = fileId;
        this.mediaKind = mediaKind;
        this.sizeBytes = sizeBytes;
        this.secretKey = secretKey;
        this.payload = payload;
    }

    @Override
    public final void close() {
        t6.l_2.o(this.payload);
        // After close, payload reads see a zero-length array rather than the old buffer; secretKey
        // is final and keeps its original array.
        this.payload = new byte[0];
        t6.l_2.o(this.secretKey);
    }
}
