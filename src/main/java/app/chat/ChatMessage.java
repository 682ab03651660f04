/*
 * Immutable value for one chat message, carrying text, direction, time, peer details,
 * verification, privacy, delivery status, message ids and optional expiry and route. A
 * defaults-mask constructor fills omitted optional fields. The copy method derives a new message
 * that changes only status, expiry or route, so updates produce new instances instead of altering
 * one. equals, hashCode and toString cover all fourteen fields.
 */
package app.chat;

import app.renbero.ui.model.DeliveryRoute;
import app.renbero.ui.model.DeliveryStatus;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMessage {
    public final String id;
    public final String text;
    public final boolean outgoing;
    public final long timestampMs;
    public final String peerHex;
    public final String nickname;
    public final String fingerprintSnippet;
    public final boolean verified;
    public final boolean isPrivate;
    public final DeliveryStatus status;
    public final String messageIdHex;
    public final String replyToMessageIdHex;
    public final Long expiresAtMillis;
    public final DeliveryRoute route;

    /**
     * Only id, text and status are checked for null; every other reference field may be null, and
     * equals and hashCode treat null as a valid value.
     */
    public ChatMessage(String id, String text, boolean outgoing, long timestampMs, String peerHex, String nickname, String fingerprintSnippet, boolean verified, boolean isPrivate, DeliveryStatus status, String messageIdHex, String replyToMessageIdHex, Long expiresAtMillis, DeliveryRoute route) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.text = text;
        this.outgoing = outgoing;
        this.timestampMs = timestampMs;
        this.peerHex = peerHex;
        this.nickname = nickname;
        this.fingerprintSnippet = fingerprintSnippet;
        this.verified = verified;
        this.isPrivate = isPrivate;
        this.status = status;
        this.messageIdHex = messageIdHex;
        this.replyToMessageIdHex = replyToMessageIdHex;
        this.expiresAtMillis = expiresAtMillis;
        this.route = route;
    }

    // Each set bit in defaults replaces the matching argument with its default value.
    public ChatMessage(String id, String text, boolean outgoing, long timestampMs, String peerHex, String nickname, String fingerprintSnippet, boolean verified, boolean isPrivate, DeliveryStatus status, String messageIdHex, String replyToMessageIdHex, Long expiresAtMillis, DeliveryRoute route, int defaults) {
        // Bit map: 0x10 peerHex, 0x20 nickname, 0x40 fingerprintSnippet, 0x80 verified, 0x400
        // messageIdHex, 0x800 replyToMessageIdHex, 0x1000 expiresAtMillis, 0x2000 route. For
        // example, defaults 0x30 drops peerHex and nickname to null while keeping the rest. Other
        // bits have no effect.
        this(id, text, outgoing, timestampMs, (defaults & 0x10) != 0 ? null : peerHex, (defaults & 0x20) != 0 ? null : nickname, (defaults & 0x40) != 0 ? null : fingerprintSnippet,
                (defaults & 0x80) != 0 ? false : verified, isPrivate, status, (defaults & 0x400) != 0 ? null : messageIdHex, (defaults & 0x800) != 0 ? null : replyToMessageIdHex,
                (defaults & 0x1000) != 0 ? null : expiresAtMillis, (defaults & 0x2000) != 0 ? null : route);
    }

    // Copies the message; bits in mask keep the original status, expiry or route.
    public static ChatMessage copy(ChatMessage chatMessage, DeliveryStatus deliveryStatus, Long expiresAtMillis, DeliveryRoute deliveryRoute, int mask) {
        // With mask 0x200 | 0x2000 the original status and route are kept, and only the given
        // expiresAtMillis is taken.
        if ((mask & 512) != 0) {
            deliveryStatus = chatMessage.status;
        }
        if ((mask & 4096) != 0) {
            expiresAtMillis = chatMessage.expiresAtMillis;
        }
        if ((mask & 8192) != 0) {
            deliveryRoute = chatMessage.route;
        }
        String id = chatMessage.id;
        Intrinsics.checkNotNullParameter(id, "id");
        String text = chatMessage.text;
        Intrinsics.checkNotNullParameter(text, "text");
        // This runs after the mask step, so a null deliveryStatus passes only when bit 0x200 has
        // replaced it with the stored status.
        Intrinsics.checkNotNullParameter(deliveryStatus, "status");
        // All other fields, including id, text and timestamp, are carried over unchanged from the
        // source message.
        return new ChatMessage(id, text, chatMessage.outgoing, chatMessage.timestampMs, chatMessage.peerHex, chatMessage.nickname, chatMessage.fingerprintSnippet, chatMessage.verified, chatMessage.isPrivate, deliveryStatus, chatMessage.messageIdHex, chatMessage.replyToMessageIdHex, expiresAtMillis, deliveryRoute);
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isOutgoing() {
        return this.outgoing;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatMessage)) {
            return false;
        }
        ChatMessage chatMessage = (ChatMessage) obj;
        // Compares every field; status and route are compared by reference with ==, and the others
        // by value, with null counting as equal to null.
        return Intrinsics.areEqual(this.id, chatMessage.id) && Intrinsics.areEqual(this.text, chatMessage.text) && this.outgoing == chatMessage.outgoing && this.timestampMs == chatMessage.timestampMs && Intrinsics.areEqual(this.peerHex, chatMessage.peerHex) && Intrinsics.areEqual(this.nickname, chatMessage.nickname) && Intrinsics.areEqual(this.fingerprintSnippet, chatMessage.fingerprintSnippet) && this.verified == chatMessage.verified && this.isPrivate == chatMessage.isPrivate && this.status == chatMessage.status && Intrinsics.areEqual(this.messageIdHex, chatMessage.messageIdHex) && Intrinsics.areEqual(this.replyToMessageIdHex, chatMessage.replyToMessageIdHex) && Intrinsics.areEqual(this.expiresAtMillis, chatMessage.expiresAtMillis) && this.route == chatMessage.route;
    }

    public final int hashCode() {
        // Hashes fields in the same order as equals, folding each into a running value with
        // multiplier 31.
        int textHash = com.google.crypto.tink.shaded.protobuf.a_2.d(org.bouncycastle.jcajce.provider.digest.a_2.a(this.id.hashCode() * 31, 31, this.text), 31, this.outgoing);
        int timestampHash = com.google.crypto.tink.shaded.protobuf.a_2.e(this.timestampMs, textHash, 31);
        String peer = this.peerHex;
        // Each nullable field contributes 0 when null, so messages that are equal always hash
        // alike.
        int peerHash = (timestampHash + (peer == null ? 0 : peer.hashCode())) * 31;
        String name = this.nickname;
        int nicknameHash = (peerHash + (name == null ? 0 : name.hashCode())) * 31;
        String fingerprint = this.fingerprintSnippet;
        // The fingerprint, verified and isPrivate parts are folded in before status is added.
        int statusHash = (this.status.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d((nicknameHash + (fingerprint == null ? 0 : fingerprint.hashCode())) * 31, 31, this.verified), 31, this.isPrivate)) * 31;
        String messageId = this.messageIdHex;
        int messageIdHash = (statusHash + (messageId == null ? 0 : messageId.hashCode())) * 31;
        String replyToId = this.replyToMessageIdHex;
        int replyHash = (messageIdHash + (replyToId == null ? 0 : replyToId.hashCode())) * 31;
        Long expires = this.expiresAtMillis;
        int expiresHash = (replyHash + (expires == null ? 0 : expires.hashCode())) * 31;
        DeliveryRoute deliveryRoute = this.route;
        // Route is the last term and is added without a further multiplier.
        return expiresHash + (deliveryRoute != null ? deliveryRoute.hashCode() : 0);
    }

    public final String toString() {
        // The isPrivate field is printed under the label private.
        return "ChatMessage(id=" + this.id + ", text=" + this.text + ", outgoing=" + this.outgoing + ", timestampMs=" + this.timestampMs + ", peerHex=" + this.peerHex + ", nickname=" + this.nickname + ", fingerprintSnippet=" + this.fingerprintSnippet + ", verified=" + this.verified + ", private=" + this.isPrivate + ", status=" + this.status + ", messageIdHex=" + this.messageIdHex + ", replyToMessageIdHex=" + this.replyToMessageIdHex + ", expiresAtMillis=" + this.expiresAtMillis + ", route=" + this.route + ")";
    }
}
