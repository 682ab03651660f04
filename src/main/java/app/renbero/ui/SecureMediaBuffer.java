package app.renbero.ui;

import app.renbero.shared.media.MediaKind;
import collections.ByteArrays;

/**
 * Owns a media byte array that close wipes. The data field is null after closing, so callers must
 * not read it then.
 */
public final class SecureMediaBuffer implements AutoCloseable {
    public static final MediaBufferCompanion lock = new MediaBufferCompanion();
    public final String name;
    public final MediaKind kind;
    public byte[] data;

    public SecureMediaBuffer(String name, MediaKind kind, byte[] data) {
        this.name = name;
        this.kind = kind;
        this.data = data;
    }

    // Wipes the bytes before dropping the reference.
    @Override // java.lang.AutoCloseable
    public final synchronized void close() {
        byte[] bytes = this.data;
        if (bytes != null) {
            ByteArrays.wipe(bytes);
        }
        this.data = null;
    }

    /** open: the playable buffer of a prepared payload (MediaPreviews.toPlayableMedia; takes its bytes and closes it). */
    public static SecureMediaBuffer open(app.renbero.transfer.MediaPayload payload) {
        return MediaPreviews.toPlayableMedia(payload);
    }
}
