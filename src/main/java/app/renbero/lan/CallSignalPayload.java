/*
 * Wraps bytes that CallProtocol.parseSignal accepts; for any other input the constructor throws
 * IllegalArgumentException.
 */
package app.renbero.lan;

import app.call.mailbox.CallProtocol;

public final class CallSignalPayload {
    public final byte[] payload;

    public CallSignalPayload(byte[] payload) {
        this.payload = payload;
        if (CallProtocol.parseSignal(payload) == null) {
            throw new IllegalArgumentException("invalid LAN call signal payload");
        }
    }
}
