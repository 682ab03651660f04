/*
 * Holds the fields of one private message envelope: the sender's peer id, Noise static key and
 * signing public key, a creation time in milliseconds, a message type, a message id, the body and
 * the signature. PrivateEnvelopeCodec.decode builds one after checking sizes, the peer id
 * derivation and the signature, and PrivateEnvelopePolicy then tests its time and origin fields
 * against what the receiver expects. Equality, hashing and toString all treat the byte arrays by
 * their contents rather than by reference.
 */
package app.renbero.crypto;

import kotlin.jvm.internal.Intrinsics;



import java.util.Arrays;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrivateEnvelope {

    @NotNull
    private final byte[] originPeerId;

    @NotNull
    private final byte[] originNoiseStatic;

    @NotNull
    private final byte[] originSigningPublic;
    /**
     * The sender's clock at creation, in milliseconds; PrivateEnvelopePolicy compares it with the
     * receiver's current time.
     */
    private final long createdAtMs;

    @NotNull
    private final PrivateMsgType type;

    @NotNull
    private final byte[] messageId;

    @NotNull
    private final byte[] body;

    /**
     * As decoded, a 64-byte Ed25519 signature over every encoded byte that precedes it.
     */
    @NotNull
    private final byte[] signature;

    public PrivateEnvelope(@NotNull byte[] originPeerId, @NotNull byte[] originNoiseStatic,
            @NotNull byte[] originSigningPublic, long createdAtMs, @NotNull PrivateMsgType type,
            @NotNull byte[] messageId, @NotNull byte[] body, @NotNull byte[] signature) {
        Intrinsics.checkNotNullParameter(originPeerId, "originPeerId");
        Intrinsics.checkNotNullParameter(originNoiseStatic, "originNoiseStatic");
        Intrinsics.checkNotNullParameter(originSigningPublic, "originSigningPublic");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.originPeerId = originPeerId;
        this.originNoiseStatic = originNoiseStatic;
        this.originSigningPublic = originSigningPublic;
        this.createdAtMs = createdAtMs;
        this.type = type;
        this.messageId = messageId;
        this.body = body;
        this.signature = signature;
    }

    @NotNull
    public final byte[] getOriginPeerId() {
        return this.originPeerId;
    }

    @NotNull
    public final byte[] getOriginNoiseStatic() {
        return this.originNoiseStatic;
    }

    @NotNull
    public final byte[] getOriginSigningPublic() {
        return this.originSigningPublic;
    }

    public final long getCreatedAtMs() {
        return this.createdAtMs;
    }

    @NotNull
    public final PrivateMsgType getType() {
        return this.type;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrivateEnvelope)) {
            return false;
        }
        PrivateEnvelope privateEnvelope = (PrivateEnvelope) other;
        // Every array field is compared by content with Arrays.equals, while the type is compared
        // by reference.
        if (!Arrays.equals(this.originPeerId, privateEnvelope.originPeerId) || !Arrays.equals(this.originNoiseStatic, privateEnvelope.originNoiseStatic) || !Arrays.equals(this.originSigningPublic, privateEnvelope.originSigningPublic) || this.createdAtMs != privateEnvelope.createdAtMs || this.type != privateEnvelope.type || !Arrays.equals(this.messageId, privateEnvelope.messageId) || !Arrays.equals(this.body, privateEnvelope.body) || !Arrays.equals(this.signature, privateEnvelope.signature)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equivalent to folding the eight fields in declaration order: start with originPeerId's
        // content hash, then for each later field multiply by 31 and add its hash, ending with the
        // signature. Content hashes keep it consistent with equals.
        return Arrays.hashCode(this.signature) + DigestMixer.mix(DigestMixer.mix((this.type.hashCode() + (Long.hashCode(this.createdAtMs) + DigestMixer.mix(DigestMixer.mix(Arrays.hashCode(this.originPeerId) * 31, 31, this.originNoiseStatic), 31, this.originSigningPublic)) * 31) * 31, 31, this.messageId), 31, this.body);
    }

    @Override
    @NotNull
    public String toString() {
        // Arrays print as decimal byte lists, so the output includes the full body and signature.
        String origin = Arrays.toString(this.originPeerId);
        String noise = Arrays.toString(this.originNoiseStatic);
        String signingPublic = Arrays.toString(this.originSigningPublic);
        long createdAtMs = this.createdAtMs;
        PrivateMsgType type = this.type;
        String id = Arrays.toString(this.messageId);
        String body = Arrays.toString(this.body);
        String sig = Arrays.toString(this.signature);
        StringBuilder sb = new StringBuilder("PrivateEnvelope(originPeerId=").append(origin).append(", originNoiseStatic=").append(noise).append(", originSigningPublic=");
        sb.append(signingPublic);
        sb.append(", createdAtMs=");
        sb.append(createdAtMs);
        sb.append(", type=");
        sb.append(type);
        sb.append(", messageId=");
        sb.append(id);
        sb.append(", body=").append(body).append(", signature=").append(sig);
        sb.append(")");
        return sb.toString();
    }

    @NotNull
    public final byte[] getBody() {
        return this.body;
    }

    @NotNull
    public final byte[] getMessageId() {
        return this.messageId;
    }

    // Hash step of the generated hashCode: adds an array's content hash, then multiplies.
    private static final class DigestMixer {
        static int mix(int hash, int multiplier, byte[] value) {
            return (hash + Arrays.hashCode(value)) * multiplier;
        }
    }
}
