package app.circle;

import app.renbero.regex.StringUtils2;

import dallavex.CirclePublicKey;

import java.util.Arrays;

public abstract class CircleRecordCodec {
    public static final byte[] header = {'C', 'Y', 1};

    public static final byte[] contentTag = StringUtils2.encodeToByteArray("RenbeRo Circle content v1\u0000");

    public static byte[] encodeRecord(CircleId2 circleId, long epoch, CirclePublicKey senderKey, byte[] messageKey, byte[] nonce) {
        Preconditions.Intrinsics.checkNotNullParameter(circleId, "circleId");
        Preconditions.Intrinsics.checkNotNullParameter(nonce, "nonce");

        if (!(epoch >= 1L)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(messageKey.length == 32)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(nonce.length == 12)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        WireBuffer recordBuffer = new WireBuffer(contentTag.length + 84, 4);
        recordBuffer.writeBytes(contentTag);
        recordBuffer.writeBytes(circleId.getBytes());
        recordBuffer.writeLong(epoch);

        recordBuffer.writeBytes(senderKey.getBytes());
        recordBuffer.writeBytes(messageKey);
        recordBuffer.writeBytes(nonce);

        if (!(recordBuffer.position == recordBuffer.data.length)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return recordBuffer.data;
    }

    public static CircleMessage decodeRecord(byte[] raw) {
        Preconditions.Intrinsics.checkNotNullParameter(raw, "raw");
        try {
            WireBuffer recordBuffer = new WireBuffer(raw, 3);
            if (!Arrays.equals(recordBuffer.readBytes(3), header)) {
                return null;
            }
            CircleId2 circleId = new CircleId2(recordBuffer.readBytes(16));
            long epoch = recordBuffer.readLong();
            CirclePublicKey senderKey = new CirclePublicKey(recordBuffer.readBytes(16));
            byte[] messageKey = recordBuffer.readBytes(32);
            byte[] nonce = recordBuffer.readBytes(12);

            // Big-endian 32-bit ciphertext length
            long uint = 0;
            for (int i = 0; i < 4; i++)
                uint = uint << 8 | recordBuffer.readByte();

            if (!(uint <= Integer.MAX_VALUE)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] ciphertext = recordBuffer.readBytes((int) uint);
            byte[] signature = recordBuffer.readBytes(64);

            CircleMessage decoded = new CircleMessage(circleId, epoch, senderKey, messageKey, nonce, ciphertext, signature);
            if (!(recordBuffer.position == recordBuffer.data.length)) {
                return null;
            }
            // Only canonical encodings are accepted: re-encoding must give the same bytes
            if (Arrays.equals(encodeSigned(decoded), raw)) {
                return decoded;
            }
            return null;
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
            return null;
        }
    }

    public static byte[] serialize(CircleMessage message, boolean includeSignature) {
        byte[] ciphertext = Arrays.copyOf(message.ciphertext, message.ciphertext.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(ciphertext, "copyOf(...)");
        WireBuffer recordBuffer = new WireBuffer(91 + ciphertext.length + (includeSignature ? 64 : 0), 4);
        recordBuffer.writeBytes(header);
        recordBuffer.writeBytes(message.circleId.getBytes());
        recordBuffer.writeLong(message.epoch);
        recordBuffer.writeBytes(message.senderKey.getBytes());
        byte[] messageKeyCopy = Arrays.copyOf(message.messageKey, message.messageKey.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(messageKeyCopy, "copyOf(...)");
        recordBuffer.writeBytes(messageKeyCopy);
        byte[] nonceCopy = Arrays.copyOf(message.nonce, message.nonce.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(nonceCopy, "copyOf(...)");
        recordBuffer.writeBytes(nonceCopy);
        int v = ciphertext.length;
        if (!(v >= 0)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Big-endian 32-bit ciphertext length
        for (int i = 0; i < 4; ++i) {
            recordBuffer.writeByte(v >>> (24 - i * 8));
        }

        recordBuffer.writeBytes(ciphertext);
        if (includeSignature) {
            byte[] signatureCopy = Arrays.copyOf(message.signature, message.signature.length);
            Preconditions.Intrinsics.checkNotNullExpressionValue(signatureCopy, "copyOf(...)");
            recordBuffer.writeBytes(signatureCopy);
        }
        if (!(recordBuffer.position == recordBuffer.data.length)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return recordBuffer.data;
    }

    public static byte[] encodeSigned(CircleMessage message) {
        byte[] sigCopy = Arrays.copyOf(message.signature, message.signature.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(sigCopy, "copyOf(...)");
        if (!(sigCopy.length == 64)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return serialize(message, true);
    }
}
