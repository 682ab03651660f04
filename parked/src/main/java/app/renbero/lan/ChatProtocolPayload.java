/*
 * Wraps bytes that LanChatMessageCodec.decode accepts. That means a complete signed chat frame
 * that re-encodes to exactly the same bytes.
 */
package app.renbero.lan;

public final class ChatProtocolPayload {
    public final byte[] payload;

    public ChatProtocolPayload(byte[] payload) {
        this.payload = payload;
        if (LanChatMessageCodec.decode(payload) == null) {
            throw new IllegalArgumentException("invalid LAN chat protocol payload");
        }
    }
}
