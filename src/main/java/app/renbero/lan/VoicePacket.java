package app.renbero.lan;

/** One LAN voice packet as VoicePacketCodec.parseVoicePacket reads it: capture time, sequence number and the audio bytes. */
public final class VoicePacket {
    public final long timestampMillis;
    public final int sequence;
    public final byte[] payload;

    public VoicePacket(long timestampMillis, int sequence, byte[] payload) {
        this.timestampMillis = timestampMillis;
        this.sequence = sequence;
        this.payload = payload;
    }
}
