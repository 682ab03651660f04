/*
 * Holds a kind-3 chat frame whose body is an encoded chat action; LanChatMessageCodec.decode
 * accepts it with a 1 to 4256 byte body. Construction copies the ids and signature and checks the
 * header through VoicePacketCodec.validate. It then decodes the action with ChatActionCodec and
 * requires the action's own event id, actor, recipient and timestamp to match the frame header, so
 * the body and header cannot disagree.
 */
package app.renbero.lan;

import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/** Canonical on-wire LAN chat frame. */
public final class LanChatActionMessage implements LanChatMessage {
    public final long timestampMillis;
    public final byte[] encodedAction;
    public final byte[] messageId;
    public final byte[] senderPeerId;
    public final byte[] recipientPeerId;
    public final byte[] signature;

    public LanChatActionMessage(long timestampMillis, byte[] messageId, byte[] senderPeerId, byte[] recipientPeerId,
            byte[] encodedAction, byte[] signature) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(senderPeerId, "senderPeerId");
        Intrinsics.checkNotNullParameter(recipientPeerId, "recipientPeerId");
        Intrinsics.checkNotNullParameter(encodedAction, "encodedAction");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.timestampMillis = timestampMillis;
        // encodedAction is kept as the passed array, while the arrays that follow are copied.
        this.encodedAction = encodedAction;
        byte[] messageId2 = Arrays.copyOf(messageId, messageId.length);
        Intrinsics.checkNotNullExpressionValue(messageId2, "copyOf(...)");
        this.messageId = messageId2;
        byte[] senderPeerId2 = Arrays.copyOf(senderPeerId, senderPeerId.length);
        Intrinsics.checkNotNullExpressionValue(senderPeerId2, "copyOf(...)");
        this.senderPeerId = senderPeerId2;
        byte[] recipientPeerId2 = Arrays.copyOf(recipientPeerId, recipientPeerId.length);
        Intrinsics.checkNotNullExpressionValue(recipientPeerId2, "copyOf(...)");
        this.recipientPeerId = recipientPeerId2;
        byte[] signature2 = Arrays.copyOf(signature, signature.length);
        Intrinsics.checkNotNullExpressionValue(signature2, "copyOf(...)");
        this.signature = signature2;
        // validate must run after the fields are set, since it reads them through the getters.
        VoicePacketCodec.validate(this);
        // A null result means the body is not a canonical action. This check comes before the
        // comparisons below because they read fields of the decoded action.
        ChatAction decoded = ChatActionCodec.decode(encodedAction);
        if (decoded == null) {
            throw new IllegalArgumentException("invalid canonical chat action");
        }
        // Each comparison uses the constructor arguments, which hold the same bytes as the stored
        // copies. For example, an action whose eventId differs from messageId in one byte is
        // rejected with IllegalArgumentException.
        if (!Arrays.equals(decoded.eventId, messageId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!Arrays.equals(decoded.actorPeerId, senderPeerId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!Arrays.equals(decoded.recipientPeerId, recipientPeerId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Timestamps must match exactly: 1000 in the header and 1001 in the action fails.
        if (decoded.timestampMs != timestampMillis) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public long getTimestampMillis() {
        return this.timestampMillis;
    }

    @Override
    public byte[] getSenderPeerId() {
        return this.senderPeerId;
    }

    @Override
    public byte[] getMessageId() {
        return this.messageId;
    }

    @Override
    public byte[] getRecipientPeerId() {
        return this.recipientPeerId;
    }

    @Override
    public byte[] getSignature() {
        return this.signature;
    }
}
