/*
 * Holds one cancellation or receipt body as an immutable value: kind, actor role, the nested
 * request identity, creation and expiry times in milliseconds, a nonce, a binding digest and a
 * signature. The constructor rejects a null kind, role, request or binding but leaves nonce and
 * signature unchecked. Length and time-range rules are enforced by TrustCancellations.serialize,
 * not here. copyWith derives a new message from an existing one under a bit mask, and equals,
 * hashCode and toString cover all eight fields in declaration order.
 */
package dallavex;

import app.renbero.internal.DigestMixer;

import app.renbero.shared.trust.TrustActorRole;
import app.renbero.shared.trust.TrustCancellationKind;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

/**
 * Direction-neutral cancellation or receipt frame body signed by the withdrawal actor.
 */
public final class TrustCancellationMessage {
    /**
     * Either CANCEL or RECEIPT; copyWith falls back to RECEIPT when mask bit 1 is clear.
     */
    public final TrustCancellationKind kind;
    public final TrustActorRole actorRole;
    /**
     * copyWith always copies this from the source message, so a derived receipt keeps the same
     * request.
     */
    public final PublicIdentity request;
    public final long createdAtMs;
    /**
     * serialize requires expiresAtMs greater than createdAtMs and at most 300000 ms after it.
     */
    public final long expiresAtMs;
    /**
     * May be null at construction; serialize later requires exactly 16 bytes.
     */
    public final byte[] nonce;
    public final byte[] bindingSha256;
    /**
     * Empty for an unsigned body; sign accepts only a 64-byte signature, and serialize rejects any
     * other length except zero.
     */
    public final byte[] signature;

    public TrustCancellationMessage(
            TrustCancellationKind kind,
            TrustActorRole actorRole,
            PublicIdentity request,
            long createdAtMs,
            long expiresAtMs,
            byte[] nonce,
            byte[] bindingSha256,
            byte[] signature) {
        // Only these four are checked, so a message with a null nonce or signature can still be
        // built directly.
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(actorRole, "actorRole");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(bindingSha256, "bindingSha256");

        this.kind = kind;
        this.actorRole = actorRole;
        this.request = request;
        this.createdAtMs = createdAtMs;
        this.expiresAtMs = expiresAtMs;
        this.nonce = nonce;
        this.bindingSha256 = bindingSha256;
        this.signature = signature;
    }

    /**
     * For each field except signature, a set mask bit takes the value from message and a clear bit
     * takes the argument. Signature always comes from the argument. Bit 1 has no argument: clear
     * means RECEIPT. For example, mask 4 (the value reissue passes) sets none of bits 1, 2, 8, 16,
     * 32 or 64, so the result is a RECEIPT with every field taken from the arguments except
     * request.
     */
    public static TrustCancellationMessage copyWith(
            TrustCancellationMessage message,
            TrustActorRole actorRole,
            long createdAtMs,
            long expiresAtMs,
            byte[] nonce,
            byte[] bindingSha256,
            byte[] signature,
            int mask) {
        TrustCancellationKind kind;
        if ((mask & 1) != 0) {
            kind = message.kind;
        } else {
            kind = TrustCancellationKind.RECEIPT;
        }
        if ((mask & 2) != 0) {
            actorRole = message.actorRole;
        }
        if ((mask & 8) != 0) {
            createdAtMs = message.createdAtMs;
        }
        if ((mask & 16) != 0) {
            expiresAtMs = message.expiresAtMs;
        }
        if ((mask & 32) != 0) {
            nonce = message.nonce;
        }
        if ((mask & 64) != 0) {
            bindingSha256 = message.bindingSha256;
        }

        // Unlike the constructor, this path also rejects a null signature, and the check runs
        // after the mask has been resolved.
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(actorRole, "actorRole");
        PublicIdentity request = message.request;
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(bindingSha256, "bindingSha256");
        Intrinsics.checkNotNullParameter(signature, "signature");

        return new TrustCancellationMessage(
                kind,
                actorRole,
                request,
                createdAtMs,
                expiresAtMs,
                nonce,
                bindingSha256,
                signature);
    }

    @Override
    public final boolean equals(Object it) {
        if (this == it) {
            return true;
        }

        if (!(it instanceof TrustCancellationMessage)) {
            return false;
        }

        TrustCancellationMessage msg = (TrustCancellationMessage) it;
        // The enums are compared by identity and the other fields with Intrinsics.areEqual,
        // stopping at the first mismatch.
        if (this.kind != msg.kind) {
            return false;
        } else if (this.actorRole != msg.actorRole) {
            return false;
        } else if (!Intrinsics.areEqual(this.request, msg.request)) {
            return false;
        } else if (this.createdAtMs != msg.createdAtMs) {
            return false;
        } else if (this.expiresAtMs != msg.expiresAtMs) {
            return false;
        } else if (!Intrinsics.areEqual(this.nonce, msg.nonce)) {
            return false;
        } else if (!Intrinsics.areEqual(this.bindingSha256, msg.bindingSha256)) {
            return false;
        } else {
            return Intrinsics.areEqual(this.signature, msg.signature);
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31; the signature's
        // Arrays.hashCode is added last, outside the chain.
        int result = kind.hashCode() * 31;
        result = (actorRole.hashCode() + result) * 31;
        result = (request.hashCode() + result) * 31;
        int withCreated = com.google.crypto.tink.shaded.protobuf.a_2.e(createdAtMs, result, 31);
        return Arrays.hashCode(signature) +
                DigestMixer.mixArray(DigestMixer.mixArray(
                        com.google.crypto.tink.shaded.protobuf.a_2.e(expiresAtMs, withCreated, 31),
                        31, nonce),
                        31, bindingSha256);
    }

    @Override
    public final String toString() {
        // Renders the three byte arrays as bracketed decimal lists, so a printed message shows raw
        // byte values.
        String nonceString = Arrays.toString(this.nonce);
        String bindString = Arrays.toString(this.bindingSha256);
        String signString = Arrays.toString(this.signature);
        StringBuilder sb = new StringBuilder();
        sb.append("TrustCancellationMessage(kind=")
                .append(kind).append(", ").append("actorRole=").append(actorRole)
                .append(", ").append("request=").append(request)
                .append(", ").append("createdAtMs=").append(createdAtMs)
                .append(", ").append("expiresAtMs=").append(expiresAtMs)
                .append(", ").append("nonce=").append(nonceString);
        DigestMixer.appendAll(sb, ", bindingSha256=", bindString, ", signature=", signString);
        return sb.append(")").toString();
    }
}
