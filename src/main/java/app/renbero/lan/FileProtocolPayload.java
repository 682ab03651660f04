/*
 * Holds file protocol bytes as the array passed in. The check runs once, at construction, and a
 * null from the codec surfaces as IllegalArgumentException.
 */
package app.renbero.lan;

import app.renbero.shared.file.FileProtocolCodec;

/**
 * Construction fails unless FileProtocolCodec.decode accepts the payload.
 */
public final class FileProtocolPayload {
    public final byte[] payload;

    public FileProtocolPayload(byte[] payload) {
        this.payload = payload;
        if (FileProtocolCodec.INSTANCE.decode(payload) == null) {
            throw new IllegalArgumentException("invalid file protocol payload");
        }
    }
}
