/*
 * Immutable result of decoding one private message: the origin peer id and fingerprint, the
 * message type, the message id, the body bytes and a creation time in milliseconds. The
 * constructor rejects a null for any of the five reference arguments. Two getters expose the
 * message id and origin peer id arrays, and equals, hashCode and toString cover all six fields.
 */
package app.renbero.delivery2;

import app.renbero.crypto.PrivateMsgType;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class DecodedPrivate {
    public final byte[] originPeerId;
    public final String originFingerprint;
    public final PrivateMsgType type;
    public final byte[] messageId;
    public final byte[] body;
    public final long createdAtMs;

    public DecodedPrivate(byte[] originPeerId, String originFingerprint, PrivateMsgType type, byte[] messageId, byte[] body, long createdAtMs) {
        // Every reference argument is checked, so the hashCode calls below can use each field
        // without null tests.
        Intrinsics.checkNotNullParameter(originPeerId, "originPeerId");
        Intrinsics.checkNotNullParameter(originFingerprint, "originFingerprint");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(body, "body");
        this.originPeerId = originPeerId;
        this.originFingerprint = originFingerprint;
        this.type = type;
        this.messageId = messageId;
        this.body = body;
        this.createdAtMs = createdAtMs;
    }

    /**
     * The stored array itself is returned, so a caller writing into it changes this value and its
     * hash code.
     */
    public final byte[] getMessageId() {
        return this.messageId;
    }

    public final byte[] getOriginPeerId() {
        return this.originPeerId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DecodedPrivate)) return false;
        DecodedPrivate otherDecoded = (DecodedPrivate) other;
        // Array fields go through Intrinsics.areEqual here, while hashCode hashes their contents with
        // Arrays.hashCode; whether equal contents count as equal depends on how areEqual treats
        // arrays.
        if (!Intrinsics.areEqual(this.originPeerId, otherDecoded.originPeerId)) return false;
        if (!Intrinsics.areEqual(this.originFingerprint, otherDecoded.originFingerprint)) return false;
        if (this.type != otherDecoded.type) return false;
        if (!Intrinsics.areEqual(this.messageId, otherDecoded.messageId)) return false;
        if (!Intrinsics.areEqual(this.body, otherDecoded.body)) return false;
        return this.createdAtMs == otherDecoded.createdAtMs;
    }

    @Override
    public int hashCode() {
        // Array fields are hashed by content through Arrays.hashCode, folded with 31 in the same
        // field order as equals.
        int result = Arrays.hashCode(this.originPeerId);
        result = (result * 31) + this.originFingerprint.hashCode();
        result = (result * 31) + this.type.hashCode();
        result = (result * 31) + Arrays.hashCode(this.messageId);
        result = (result * 31) + Arrays.hashCode(this.body);
        return (result * 31) + Long.hashCode(this.createdAtMs);
    }

    @Override
    public String toString() {
        // The body is printed byte by byte, so the output grows with the message size.
        return "DecodedPrivate(originPeerId=" + Arrays.toString(this.originPeerId) + ", originFingerprint=" + this.originFingerprint + ", type=" + this.type + ", messageId=" + Arrays.toString(this.messageId) + ", body=" + Arrays.toString(this.body) + ", createdAtMs=" + this.createdAtMs + ")";
    }
}
