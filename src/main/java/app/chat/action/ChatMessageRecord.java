package app.chat.action;

import kotlin.jvm.internal.Intrinsics;
import app.renbero.shared.delivery.DeliveryRouteClass;
import app.renbero.shared.delivery.DeliveryState;
import app.renbero.internal.DigestMixer;

import java.util.Locale;

public final class ChatMessageRecord {
    public final String conversationId;
    public final String localId;
    public final String text;
    public final boolean outgoing;
    public final long timestampMs;
    public final String messageId;
    public final String nickname;
    public final String fingerprintSnippet;
    public final boolean verified;
    public final boolean isPrivate;
    public final DeliveryState deliveryState;
    public final DeliveryRouteClass routeClass;
    public final String replyToMessageId;
    public final boolean deletedForEveryone;
    public final Long expiresAtMs;
    public final String senderId;

    public ChatMessageRecord(String conversationId, String localId, String text, boolean outgoing, long timestampMs, String messageId, String nickname, String fingerprintSnippet, boolean verified, boolean isPrivate, DeliveryState deliveryState, DeliveryRouteClass routeClass, String replyToMessageId, boolean deletedForEveryone, Long expiresAtMs, String senderId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(localId, "localId");
        Intrinsics.checkNotNullParameter(text, "text");
        this.conversationId = conversationId;
        this.localId = localId;
        this.text = text;
        this.outgoing = outgoing;
        this.timestampMs = timestampMs;
        this.messageId = messageId;
        this.nickname = nickname;
        this.fingerprintSnippet = fingerprintSnippet;
        this.verified = verified;
        this.isPrivate = isPrivate;
        this.deliveryState = deliveryState;
        this.routeClass = routeClass;
        this.replyToMessageId = replyToMessageId;
        this.deletedForEveryone = deletedForEveryone;
        this.expiresAtMs = expiresAtMs;
        this.senderId = senderId;
    }

    public static ChatMessageRecord copyWith(ChatMessageRecord c, String text, String messageId, String nickname, String fingerprintSnippet, boolean verified, DeliveryState deliveryState, DeliveryRouteClass routeClass, String replyToMessageId, boolean deletedForEveryone, Long expiresAtMs, String senderId, int i) {
        if ((i & 0x20) != 0) messageId = c.messageId;
        if ((i & 0x40) != 0) nickname = c.nickname;
        if ((i & 0x80) != 0) fingerprintSnippet = c.fingerprintSnippet;
        if ((i & 0x100) != 0) verified = c.verified;
        if ((i & 0x1000) != 0) replyToMessageId = c.replyToMessageId;
        if ((i & 0x2000) != 0) deletedForEveryone = c.deletedForEveryone;
        if ((i & 0x4000) != 0) expiresAtMs = c.expiresAtMs;
        if ((i & 0x8000) != 0) senderId = c.senderId;

        String conversationId2 = c.conversationId;
        Intrinsics.checkNotNullParameter(conversationId2, "conversationId");
        String localId2 = c.localId;
        Intrinsics.checkNotNullParameter(localId2, "localId");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(routeClass, "routeClass");
        return new ChatMessageRecord(conversationId2, localId2, text, c.outgoing, c.timestampMs, messageId, nickname, fingerprintSnippet, verified, c.isPrivate, deliveryState, routeClass, replyToMessageId, deletedForEveryone, expiresAtMs, senderId);
    }

    public final String dedupKey() {
        String mId;
        String cId = this.conversationId.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(cId, "toLowerCase(...)");
        if (this.messageId != null) {
            mId = this.messageId.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(mId, "toLowerCase(...)");
        } else mId = "local:" + this.localId;

        return cId + "\u0000" + mId;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof ChatMessageRecord)) return false;
        else {
            ChatMessageRecord r = (ChatMessageRecord) other;
            if (!Intrinsics.areEqual(this.conversationId, r.conversationId)) return false;
            else if (!Intrinsics.areEqual(this.localId, r.localId)) return false;
            else if (!Intrinsics.areEqual(this.text, r.text)) return false;
            else if (this.outgoing != r.outgoing) return false;
            else if (this.timestampMs != r.timestampMs) return false;
            else if (!Intrinsics.areEqual(this.messageId, r.messageId)) return false;
            else if (!Intrinsics.areEqual(this.nickname, r.nickname)) return false;
            else if (!Intrinsics.areEqual(this.fingerprintSnippet, r.fingerprintSnippet))
                return false;
            else if (this.verified != r.verified) return false;
            else if (this.isPrivate != r.isPrivate) return false;
            else if (this.deliveryState != r.deliveryState) return false;
            else if (this.routeClass != r.routeClass) return false;
            else if (!Intrinsics.areEqual(this.replyToMessageId, r.replyToMessageId)) return false;
            else if (this.deletedForEveryone != r.deletedForEveryone) return false;
            else if (!Intrinsics.areEqual(this.expiresAtMs, r.expiresAtMs)) return false;
            else return Intrinsics.areEqual(this.senderId, r.senderId);
        }
    }

    public final int hashCode() {
        int i = (this.conversationId.hashCode() * 31);
        i = DigestMixer.mix(i, 31, this.localId);
        i = DigestMixer.mix(i, 31, this.text);
        i = DigestMixer.mixBoolean(i, 31, this.outgoing);
        i = DigestMixer.mixLong(this.timestampMs, i, 31);
        i = (i + (this.messageId == null ? 0 : this.messageId.hashCode())) * 31;
        i = (i + (this.nickname == null ? 0 : this.nickname.hashCode())) * 31;
        i = (i + (this.fingerprintSnippet == null ? 0 : this.fingerprintSnippet.hashCode())) * 31;
        i = DigestMixer.mixBoolean(i, 31, this.verified);
        i = DigestMixer.mixBoolean(i, 31, this.isPrivate);
        i = ((i + this.deliveryState.hashCode()) * 31);
        i = ((i + this.routeClass.hashCode()) * 31);
        i = (i + (this.replyToMessageId == null ? 0 : this.replyToMessageId.hashCode())) * 31;
        i = DigestMixer.mixBoolean(i, 31, this.deletedForEveryone);
        i = (i + (this.expiresAtMs == null ? 0 : this.expiresAtMs.hashCode())) * 31;
        i += (this.senderId == null ? 0 : this.senderId.hashCode());
        return i;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ChatMessageRecord(conversationId=");
        sb.append(this.conversationId);
        sb.append(", localId=");
        sb.append(this.localId);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(", outgoing=");
        sb.append(this.outgoing);
        sb.append(", timestampMs=");
        sb.append(this.timestampMs);
        sb.append(", messageId=");
        sb.append(this.messageId);
        sb.append(", nickname=");
        sb.append(this.nickname);
        sb.append(", fingerprintSnippet=");
        sb.append(this.fingerprintSnippet);
        sb.append(", verified=");
        sb.append(this.verified);
        sb.append(", private=");
        sb.append(this.isPrivate);
        sb.append(", deliveryState=");
        sb.append(this.deliveryState);
        sb.append(", routeClass=");
        sb.append(this.routeClass);
        sb.append(", replyToMessageId=");
        sb.append(this.replyToMessageId);
        sb.append(", deletedForEveryone=");
        sb.append(this.deletedForEveryone);
        sb.append(", expiresAtMs=");
        sb.append(this.expiresAtMs);
        sb.append(", senderId=");
        sb.append(this.senderId);
        sb.append(")");

        return sb.toString();
    }
}
