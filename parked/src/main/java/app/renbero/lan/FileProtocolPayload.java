package app.renbero.lan;

import app.galrabex.FileMessageCodec;

/**
 * Construction fails unless FileMessageCodec.parse accepts the payload.
 */
public final class FileProtocolPayload {
    public final byte[] payload;

    public FileProtocolPayload(byte[] payload) {
        this.payload = payload;
        if (FileMessageCodec.parse(payload) == null) {
            throw new IllegalArgumentException("invalid file protocol payload");
        }
    }
}
