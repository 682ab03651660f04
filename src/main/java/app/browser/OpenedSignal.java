package app.browser;

import java.util.Arrays;

/**
 * A reconnect signal opened from a rendezvous channel: its 16-byte id, the window it is valid in,
 * the signed browser/native signal it carries, and the 57-byte header it came with.
 */
public final class OpenedSignal {
    public final byte[] id;
    public final long startFrame;
    public final long endFrame;
    public final byte[] payload;
    public final byte[] header;

    public OpenedSignal(byte[] id, long startFrame, long endFrame, byte[] payload, byte[] header) {
        // The copies keep wipes of the caller's buffers from reaching this signal. A null argument
        // throws NullPointerException.
        this.id = Arrays.copyOf(id, id.length);
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.payload = Arrays.copyOf(payload, payload.length);
        this.header = Arrays.copyOf(header, header.length);
    }

    @Override
    public String toString() {
        // Keeps the id, payload and header out of logs.
        return "OpenedSignal(<redacted>)";
    }
}
