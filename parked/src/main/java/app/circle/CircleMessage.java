/*
 * Carries one encrypted circle message for an epoch of a circle: sender key, per-message key,
 * nonce, ciphertext and an optional signature. The constructor copies every byte array before
 * checking any length. The stored values are therefore exactly the ones checked, and later changes
 * to the caller's arrays do not reach them.
 */
package app.circle;

import app.galrabex.CirclePublicKey;

import intrinsics.Intrinsics;

import java.util.Arrays;

public final class CircleMessage {
    public final CircleRef circleId;
    public final long epoch;
    public final CirclePublicKey senderKey;
    public final byte[] messageKey;
    public final byte[] nonce;
    public final byte[] ciphertext;
    public final byte[] signature;

    public CircleMessage(CircleRef circleId, long epoch, CirclePublicKey circlePublicKey, byte[] messageKey, byte[] nonce, byte[] ciphertext, byte[] signature) {
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        Intrinsics.checkNotNullParameter(nonce, "nonce");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.circleId = circleId;
        this.epoch = epoch;
        this.senderKey = circlePublicKey;
        // messageKey and ciphertext get no null check first, so a null in either throws
        // NullPointerException from copyOf.
        byte[] messageKeyCopy = Arrays.copyOf(messageKey, messageKey.length);
        Intrinsics.checkNotNullExpressionValue(messageKeyCopy, "copyOf(...)");
        this.messageKey = messageKeyCopy;
        byte[] nonceCopy = Arrays.copyOf(nonce, nonce.length);
        Intrinsics.checkNotNullExpressionValue(nonceCopy, "copyOf(...)");
        this.nonce = nonceCopy;
        byte[] ciphertextCopy = Arrays.copyOf(ciphertext, ciphertext.length);
        Intrinsics.checkNotNullExpressionValue(ciphertextCopy, "copyOf(...)");
        this.ciphertext = ciphertextCopy;
        byte[] signatureCopy = Arrays.copyOf(signature, signature.length);
        Intrinsics.checkNotNullExpressionValue(signatureCopy, "copyOf(...)");
        this.signature = signatureCopy;
        // The checks run in this order and all throw the same message: epoch at least 1,
        // messageKey exactly 32 bytes, nonce exactly 12 bytes.
        if (epoch < 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.messageKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.nonce.length != 12) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int length = this.ciphertext.length;
        // Ciphertext must be 17 to 8192 bytes long, so lengths of 16 and 8193 both fail.
        if (17 > length || length >= 8193) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // the signature is either absent or a full 64-byte signature
        if (this.signature.length == 0 || this.signature.length == 64) {
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
