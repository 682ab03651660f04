/*
 * Holds one private chat message that is waiting to be committed: peer and message ids in hex,
 * text, sender details, timing, and an optional reply target and expiry. conversationKey gives a
 * case-insensitive identifier for the pair of ids, while equals and hashCode compare every field
 * exactly. Only the two hex ids are required to be non-null; the other reference fields may be
 * null.
 */
package app.renbero.dedup;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class PendingPrivateChat {
    public final Long expiresAtMillis;
    public final String fingerprint;
    public final String messageIdHex;
    public final String nickname;
    public final String peerIdHex;
    public final String replyToMessageIdHex;
    public final String text;
    public final long timestampMs;
    public final int ttl;
    public final boolean verified;

    public PendingPrivateChat(String peerIdHex, String messageIdHex, String text, int ttl, String nickname, String fingerprint, boolean verified, long timestampMs, String replyToMessageIdHex, Long expiresAtMillis) {
        Intrinsics.checkNotNullParameter(peerIdHex, "peerIdHex");
        Intrinsics.checkNotNullParameter(messageIdHex, "messageIdHex");
        this.peerIdHex = peerIdHex;
        this.messageIdHex = messageIdHex;
        this.text = text;
        this.ttl = ttl;
        this.nickname = nickname;
        this.fingerprint = fingerprint;
        this.verified = verified;
        this.timestampMs = timestampMs;
        this.replyToMessageIdHex = replyToMessageIdHex;
        this.expiresAtMillis = expiresAtMillis;
    }

    /**
     * Lowercasing with Locale.ROOT keeps the key independent of the device language, so peer
     * "0A1F" with message "FF" always gives "0a1f:ff".
     */
    public final String conversationKey() {
        Locale locale = Locale.ROOT;
        String peerLower = this.peerIdHex.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(peerLower, "toLowerCase(...)");
        String messageLower = this.messageIdHex.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(messageLower, "toLowerCase(...)");
        return peerLower + ":" + messageLower;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingPrivateChat)) {
            return false;
        }
        PendingPrivateChat pendingPrivateChat = (PendingPrivateChat) other;
        // This comparison is case-sensitive, so two records whose ids differ only in letter case
        // are unequal even though conversationKey gives them the same key.
        return Intrinsics.areEqual(this.peerIdHex, pendingPrivateChat.peerIdHex) && Intrinsics.areEqual(this.messageIdHex, pendingPrivateChat.messageIdHex) && Intrinsics.areEqual(this.text, pendingPrivateChat.text) && this.ttl == pendingPrivateChat.ttl && Intrinsics.areEqual(this.nickname, pendingPrivateChat.nickname) && Intrinsics.areEqual(this.fingerprint, pendingPrivateChat.fingerprint) && this.verified == pendingPrivateChat.verified && this.timestampMs == pendingPrivateChat.timestampMs && Intrinsics.areEqual(this.replyToMessageIdHex, pendingPrivateChat.replyToMessageIdHex) && Intrinsics.areEqual(this.expiresAtMillis, pendingPrivateChat.expiresAtMillis);
    }

    public int hashCode() {
        // Combines the fields in declaration order with a factor of 31, covering the same set of
        // fields that equals compares.
        int hash = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(this.peerIdHex.hashCode() * 31, 31, this.messageIdHex), 31, this.text);
        hash = com.google.crypto.tink.shaded.protobuf.a_2.b(this.ttl, hash, 31);
        String nickname = this.nickname;
        // A null field contributes 0, so a missing nickname hashes the same as a nickname whose
        // hash is 0.
        hash = (hash + (nickname == null ? 0 : nickname.hashCode())) * 31;
        String fingerprint = this.fingerprint;
        hash = com.google.crypto.tink.shaded.protobuf.a_2.d((hash + (fingerprint == null ? 0 : fingerprint.hashCode())) * 31, 31, this.verified);
        hash = com.google.crypto.tink.shaded.protobuf.a_2.e(this.timestampMs, hash, 31);
        String replyTo = this.replyToMessageIdHex;
        hash = (hash + (replyTo == null ? 0 : replyTo.hashCode())) * 31;
        Long expiresAt = this.expiresAtMillis;
        // The last field is added without a trailing multiply, which ends the chain.
        return hash + (expiresAt != null ? expiresAt.hashCode() : 0);
    }

    public String toString() {
        // Null fields print as the word null through string concatenation.
        return "PendingPrivateChat(peerIdHex=" + this.peerIdHex + ", messageIdHex=" + this.messageIdHex + ", text=" + this.text + ", ttl=" + this.ttl
                + ", nickname=" + this.nickname + ", fingerprint=" + this.fingerprint + ", verified=" + this.verified + ", timestampMs=" + this.timestampMs
                + ", replyToMessageIdHex=" + this.replyToMessageIdHex + ", expiresAtMillis=" + this.expiresAtMillis + ")";
    }
}
