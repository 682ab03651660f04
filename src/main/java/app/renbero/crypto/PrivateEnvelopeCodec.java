/*
 * Converts private message envelopes to bytes and back. create checks field sizes and that the
 * peer id is the one derived from the Noise static key, lays out the unsigned fields with
 * encodeUnsigned, and appends an Ed25519 signature over them. decode reverses the layout, repeats
 * the size and peer id checks, and verifies the signature over everything except the last 64
 * bytes. It returns a PrivateEnvelope, or null on any mismatch or exception. All multi-byte
 * numbers are big-endian.
 */
package app.renbero.crypto;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.crypto.noise.NoiseCrypto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrivateEnvelopeCodec {

    @NotNull
    public static final PrivateEnvelopeCodec INSTANCE = new PrivateEnvelopeCodec();

    private PrivateEnvelopeCodec() {
    }

    @NotNull
    public static byte[] create(@NotNull byte[] originPeerId, @NotNull byte[] originNoiseStatic,
            @NotNull byte[] originSigningPublic, @NotNull byte[] originSigningPrivate, long createdAtMs,
            @NotNull PrivateMsgType type, @NotNull byte[] messageId, @NotNull byte[] body) {
        Intrinsics.checkNotNullParameter(originPeerId, "originPeerId");
        Intrinsics.checkNotNullParameter(originNoiseStatic, "originNoiseStatic");
        Intrinsics.checkNotNullParameter(originSigningPublic, "originSigningPublic");
        Intrinsics.checkNotNullParameter(originSigningPrivate, "originSigningPrivate");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(body, "body");
        // Sizes match the fixed fields of the layout: 8-byte ids, 32-byte keys, and a body of at
        // most 12288 bytes.
        if (originPeerId.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (originNoiseStatic.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (originSigningPublic.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (messageId.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (body.length > 12288) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The peer id must be exactly what peerIdFromStatic derives from the Noise static key;
        // decode repeats this check.
        if (!Arrays.equals(NoiseCrypto.INSTANCE.peerIdFromStatic(originNoiseStatic), originPeerId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] unsigned = encodeUnsigned(originPeerId, originNoiseStatic, originSigningPublic, createdAtMs, type, messageId, body);
        // The signature covers every unsigned byte, header included, and forms the tail of the
        // output. createdAtMs and the type are not range-checked here.
        return ArraysKt.plus(unsigned, Ed25519Keys.INSTANCE.sign(originSigningPrivate, unsigned));
    }

    @Nullable
    public static PrivateEnvelope decode(@NotNull byte[] raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        ByteBuffer buffer = ByteBuffer.wrap(raw).order(ByteOrder.BIG_ENDIAN);
        try {
            // The bounds come from 93 header bytes plus 64 signature bytes: 157 is an empty body,
            // and the upper bound excludes anything above 93 + 12288 + 64 = 12445. The two
            // single-byte reads consume the magic and version.
            if (157 <= raw.length && raw.length < 12446 && (buffer.get() & 255) == 67 && (buffer.get() & 255) == 2) {
                byte[] peerId = new byte[8];
                buffer.get(peerId);
                byte[] noiseStatic = new byte[32];
                buffer.get(noiseStatic);
                byte[] signingPublic = new byte[32];
                buffer.get(signingPublic);
                long createdAtMs = buffer.getLong();
                // An unknown type code rejects the envelope.
                PrivateMsgType typeFromCode = PrivateMsgType.Companion.fromCode(buffer.get() & 255);
                if (typeFromCode == null) {
                    return null;
                }
                byte[] messageId = new byte[8];
                buffer.get(messageId);
                int payloadLength = buffer.getShort() & 65535;
                // The declared length must account for exactly the bytes left: for a 100-byte
                // body, 164 bytes must remain after the length field.
                if (payloadLength > 12288 || buffer.remaining() != payloadLength + 64) {
                    return null;
                }
                byte[] body = new byte[payloadLength];
                buffer.get(body);
                byte[] signature = new byte[64];
                buffer.get(signature);
                if (!Arrays.equals(NoiseCrypto.INSTANCE.peerIdFromStatic(noiseStatic), peerId)) {
                    return null;
                }
                // The signed bytes are the raw input minus the trailing signature, which is
                // exactly what encodeUnsigned produced in create.
                byte[] bytes = Arrays.copyOf(raw, raw.length - 64);
                Intrinsics.checkNotNullExpressionValue(bytes, "copyOf(...)");
                if (!Ed25519Keys.INSTANCE.verify(signingPublic, bytes, signature)) {
                    return null;
                }
                return new PrivateEnvelope(peerId, noiseStatic, signingPublic, createdAtMs, typeFromCode, messageId, body, signature);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    // Layout: magic 67, version 2, peer id, noise static, signing public, timestamp, type, message id,
    // body length and body; 93 bytes plus the body. The 64-byte signature is appended by create.
    private static byte[] encodeUnsigned(byte[] originPeerId, byte[] originNoiseStatic, byte[] originSigningPublic, long createdAtMs,
            PrivateMsgType type, byte[] messageId, byte[] body) {
        // The 93 bytes are 2 for magic and version, 8 for the peer id, 32 for each of the two
        // keys, 8 for the timestamp, 1 for the type, 8 for the message id and 2 for the length.
        ByteBuffer bufferOrder = ByteBuffer.allocate(body.length + 93).order(ByteOrder.BIG_ENDIAN);
        // The short cast keeps the low 16 bits; create's 12288-byte limit keeps the body length
        // within that range.
        byte[] encoded = bufferOrder.put((byte) 67).put((byte) 2).put(originPeerId).put(originNoiseStatic).put(originSigningPublic).putLong(createdAtMs).put((byte) type.getCode()).put(messageId).putShort((short) body.length).put(body).array();
        Intrinsics.checkNotNullExpressionValue(encoded, "array(...)");
        return encoded;
    }
}
