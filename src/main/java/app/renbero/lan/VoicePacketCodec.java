/*
 * Checks chat frame headers and handles two small binary formats: voice packets with a 15-byte
 * header, and 16-byte transport ids that can shrink to 8 bytes. validate is called by the four
 * chat message constructors. parseVoicePacket returns null instead of throwing on bad input.
 * compressTransportId relies on expandTransportId and succeeds only when expanding the 8-byte
 * prefix gives back the full id.
 */
package app.renbero.lan;

import app.renbero.util.ByteArrays;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public abstract class VoicePacketCodec {
    public static final byte[] coapMagic = {67, 79, 65, 80};
    public static final byte[] renberoMagic = {67, 72, 65, 84, 79, 70, 70, 33};

    public static final void validate(LanChatMessage lanChatMessage) {
        if (lanChatMessage.getMessageId().length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (lanChatMessage.getSenderPeerId().length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (lanChatMessage.getRecipientPeerId().length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (Arrays.equals(lanChatMessage.getSenderPeerId(), lanChatMessage.getRecipientPeerId())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (lanChatMessage.getTimestampMillis() < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // An empty signature marks an unsigned message, as encodeUnsigned requires, and 64 bytes
        // mark a signed one, as encodeSigned requires.
        if (lanChatMessage.getSignature().length != 0 && lanChatMessage.getSignature().length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static VoicePacket parseVoicePacket(byte[] packet) {
        VoicePacket packet2 = null;
        // The header takes 15 bytes and the payload at most 512, so valid packets are 16 to 527
        // bytes long; a 528-byte packet returns null.
        if (packet.length > 15 && packet[0] == 86 && packet[1] == 79 && packet[2] == 1 && packet.length - 15 <= 512) {
            // big-endian int at offset 3, big-endian long at offset 7, payload from offset 15
            int sequence = 0;
            for (int index = 0; index < 4; ++index) {
                sequence = (sequence << 8) | (packet[3 + index] & 255);
            }
            // If the first sequence byte has its top bit set, the int is negative and the packet
            // is rejected; the timestamp is checked the same way.
            if (sequence >= 0) {
                long timestamp = 0;
                for (int i2 = 0; i2 < 8; ++i2) {
                    timestamp = (timestamp << 8) | (packet[7 + i2] & 255);
                }
                if (timestamp >= 0) {
                    packet2 = new VoicePacket(timestamp, sequence, ByteArrays.slice(15, packet.length, packet));
                }
            }
        }
        return packet2;
    }

    public static final byte[] compressTransportId(byte[] transportMessageId) {
        Intrinsics.checkNotNullParameter(transportMessageId, "transportMessageId");
        if (transportMessageId.length != 16) {
            // Returns null rather than throwing for a wrong length. It also returns null when the
            // id's second half is not what expandTransportId derives from the first half.
            return null;
        }
        byte[] compressed = ByteArrays.slice(0, 8, transportMessageId);
        return Arrays.equals(VoicePacketCodec.expandTransportId(compressed), transportMessageId) ? compressed : null;
    }

    public static final byte[] expandTransportId(byte[] compressed) {
        if (compressed.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] expanded = new byte[16];
        ByteArrays.copyInto(0, 0, 0, 14, compressed, expanded);
        // Each index must be 0 to 7, since it selects a byte of renberoMagic and a position in the
        // upper half of expanded. The compressed bytes are read in reverse order.
        for (int index : ByteArrays.bitIndices(compressed)) {
            expanded[index + 8] = (byte)(compressed[compressed.length - 1 - index] ^ renberoMagic[index]);
        }
        return expanded;
    }
}
