package app.circle;

import dallavex.CirclePublicKey;
import text.StringUtils;

import java.util.Arrays;

public abstract class SyncIndexCodec {

    public static final byte[] MAGIC = new byte[]{'C', 'X', 1};
    public static final byte[] HEADER = StringUtils.toBytes("Palaver Circle sync index v1\u0000");

    public static SyncIndexEnvelope decode(byte[] raw) {
        try {
            WireBuffer reader = new WireBuffer(raw, 5);
            if (!Arrays.equals(reader.readBytes(3), MAGIC)) {
                return null;
            }
            CircleId2 circleId = new CircleId2(reader.readBytes(16));
            long epoch = reader.readLong();
            CirclePublicKey signerKey = new CirclePublicKey(reader.readBytes(16));
            byte[] manifestHash = reader.readBytes(32);
            byte[] nonce = reader.readBytes(12);
            int sealedLen = reader.readNonNegativeInt();
            if (!(17 <= sealedLen && sealedLen < 65537)) {
                return null;
            }
            byte[] sealedIndex = reader.readBytes(sealedLen);
            byte[] signature = reader.readBytes(64);
            if (reader.position != raw.length) {
                return null;
            }
            return new SyncIndexEnvelope(circleId, epoch, signerKey, manifestHash, nonce, sealedIndex, signature);
        } catch (IllegalArgumentException exception) {
            return null;
        } catch (IndexOutOfBoundsException exception) {
            return null;
        }
    }

    public static byte[] encodeSigned(SyncIndexEnvelope envelope) {
        byte[] signature = Arrays.copyOf(envelope.signature, envelope.signature.length);
        if (!(signature.length == 64)) {
            throw new IllegalArgumentException("signed sync-index envelope required");
        }
        return encode(envelope, true);
    }

    public static byte[] encode(SyncIndexEnvelope envelope, boolean includeSignature) {
        byte[] sealedIndex = Arrays.copyOf(envelope.sealedIndex, envelope.sealedIndex.length);
        int sizeHint = 27 + 16 + 4 + 32 + 12 + sealedIndex.length;
        if (includeSignature) {
            sizeHint += 64;
        }
        WireBuffer writer = new WireBuffer(sizeHint, 6);
        writer.writeBytes(MAGIC);
        writer.writeBytes(envelope.circleId.getBytes());
        writer.writeLong(envelope.epoch);
        writer.writeBytes(envelope.signerKey.getBytes());
        byte[] manifestHash = Arrays.copyOf(envelope.manifestHash, envelope.manifestHash.length);
        writer.writeBytes(manifestHash);
        byte[] nonce = Arrays.copyOf(envelope.nonce, envelope.nonce.length);
        writer.writeBytes(nonce);
        int length = sealedIndex.length;
        if (length < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // 32-bit big-endian length prefix, written straight into the buffer
        byte[] output = writer.buffer;
        for (int shift = 0; shift < 4; shift++) {
            int value = (length >>> (24 - shift * 8)) & 0xff;
            if (value < 0 || value >= 256) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            output[writer.position++] = (byte) value;
        }
        writer.writeBytes(sealedIndex);
        if (includeSignature) {
            byte[] signature = Arrays.copyOf(envelope.signature, envelope.signature.length);
            writer.writeBytes(signature);
        }
        if (writer.position != output.length) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        return output;
    }
}
