/*
 * Wraps bytes that parseVoicePacket accepts. A null result, for example from an oversized payload,
 * makes construction throw.
 */
package app.renbero.lan;

public final class VoicePayload {
    public final byte[] payload;

    public VoicePayload(byte[] payload) {
        this.payload = payload;
        if (VoicePacketCodec.parseVoicePacket(payload) == null) {
            throw new IllegalArgumentException("invalid LAN voice payload");
        }
    }
}
