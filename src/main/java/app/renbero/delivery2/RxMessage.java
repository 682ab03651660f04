/*
 * Holds a received chat message as a ChatEvent: sender, nickname, text, TTL, privacy and
 * verification flags, an optional fingerprint, message id, reply target and expiry. The
 * constructor resolves the last five of these from a bitmask before storing them, and delivered is
 * always set true. equals, hashCode and toString cover all eleven fields in declaration order.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class RxMessage extends ChatEvent {
    public final String fromHex;
    public final String nickname;
    public final String text;
    public final int ttl;
    /**
     * No constructor parameter feeds this field; it is set to true for every instance.
     */
    public final boolean delivered;
    public final boolean isPrivate;
    public final String fingerprint;
    public final boolean verified;
    public final String messageIdHex;
    public final String replyToMessageIdHex;
    public final Long expiresAtMillis;

    /**
     * Only fromHex is null-checked here; nickname and text are stored as passed. defaultsMask is
     * the last parameter and only its bits 0x40 through 0x400 are read.
     */
    public RxMessage(String fromHex, String nickname, String text, int ttl, boolean isPrivate, String fingerprint, boolean verified, String messageIdHex, String replyToMessageIdHex, Long expiresAtMillis, int defaultsMask) {
        Intrinsics.checkNotNullParameter(fromHex, "fromHex");
        // A set bit in defaultsMask replaces the matching trailing argument with its default value.
        String fingerprintValue = (defaultsMask & 0x40) != 0 ? null : fingerprint;
        // For example, a mask of 0x180 sets both 0x80 and 0x100, so verified becomes false and
        // messageIdHex becomes null while fingerprint, replyToMessageIdHex and expiresAtMillis
        // keep the passed values.
        boolean verifiedValue = (defaultsMask & 0x80) != 0 ? false : verified;
        String messageIdHexValue = (defaultsMask & 0x100) != 0 ? null : messageIdHex;
        String replyToMessageIdHexValue = (defaultsMask & 0x200) != 0 ? null : replyToMessageIdHex;
        // With 0x400 set the expiry is null even when a value was passed, so a caller that wants
        // an expiry must leave that bit clear.
        Long expiresAtMillisValue = (defaultsMask & 0x400) != 0 ? null : expiresAtMillis;
        this.fromHex = fromHex;
        this.nickname = nickname;
        this.text = text;
        this.ttl = ttl;
        // Always true, so the delivered check in equals can never tell two instances apart.
        this.delivered = true;
        this.isPrivate = isPrivate;
        this.fingerprint = fingerprintValue;
        this.verified = verifiedValue;
        this.messageIdHex = messageIdHexValue;
        this.replyToMessageIdHex = replyToMessageIdHexValue;
        this.expiresAtMillis = expiresAtMillisValue;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof RxMessage)) return false;
        RxMessage o = (RxMessage) other;
        if (!Intrinsics.areEqual(this.fromHex, o.fromHex)) return false;
        if (!Intrinsics.areEqual(this.nickname, o.nickname)) return false;
        // text is compared with its own equals, not with Intrinsics.areEqual as the other
        // reference fields are.
        if (!this.text.equals(o.text)) return false;
        if (this.ttl != o.ttl) return false;
        if (this.delivered != o.delivered) return false;
        if (this.isPrivate != o.isPrivate) return false;
        if (!Intrinsics.areEqual(this.fingerprint, o.fingerprint)) return false;
        if (this.verified != o.verified) return false;
        if (!Intrinsics.areEqual(this.messageIdHex, o.messageIdHex)) return false;
        if (!Intrinsics.areEqual(this.replyToMessageIdHex, o.replyToMessageIdHex)) return false;
        return Intrinsics.areEqual(this.expiresAtMillis, o.expiresAtMillis);
    }

    @Override
    public int hashCode() {
        int result = fromHex.hashCode();
        // A null nickname and each missing optional field contribute 0 to the hash, matching
        // equals, which treats two nulls as equal.
        result = result * 31 + (nickname == null ? 0 : nickname.hashCode());
        result = result * 31 + text.hashCode();
        result = result * 31 + Integer.hashCode(ttl);
        // Contributes 1231 for true; since delivered is always true, this term is the same for
        // every instance.
        result = result * 31 + Boolean.hashCode(delivered);
        result = result * 31 + Boolean.hashCode(isPrivate);
        result = result * 31 + (fingerprint == null ? 0 : fingerprint.hashCode());
        result = result * 31 + Boolean.hashCode(verified);
        result = result * 31 + (messageIdHex == null ? 0 : messageIdHex.hashCode());
        result = result * 31 + (replyToMessageIdHex == null ? 0 : replyToMessageIdHex.hashCode());
        result = result * 31 + (expiresAtMillis == null ? 0 : expiresAtMillis.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // isPrivate is printed as "private", and every field is printed, including null optional
        // ones shown as "null".
        return "RxMessage(fromHex=" + fromHex + ", nickname=" + nickname + ", text=" + text + ", ttl=" + ttl + ", delivered=" + delivered + ", private=" + isPrivate + ", fingerprint=" + fingerprint + ", verified=" + verified + ", messageIdHex=" + messageIdHex + ", replyToMessageIdHex=" + replyToMessageIdHex + ", expiresAtMillis=" + expiresAtMillis + ')';
    }
}
