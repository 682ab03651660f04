/*
 * Holds a kind-4 chat frame whose body is structured text. LanChatMessageCodec.decode builds it
 * from a 1 to 4096 byte body, and encodeMessage writes encodedText back as that body. The
 * constructor copies the id and signature arrays, checks the shared header rules through
 * VoicePacketCodec.validate, and then requires ChatWireCodec to decode the body. An instance is
 * therefore only created when that codec accepts the text.
 */
package app.renbero.lan;

import app.chat.action.ChatWireCodec;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/** Canonical on-wire LAN chat frame. */
public final class LanChatTextMessage implements LanChatMessage {
    public final long timestampMillis;
    public final byte[] encodedText;
    public final byte[] messageId;
    public final byte[] senderPeerId;
    public final byte[] recipientPeerId;
    public final byte[] signature;

    public LanChatTextMessage(long timestampMillis, byte[] messageId, byte[] senderPeerId, byte[] recipientPeerId,
            byte[] encodedText, byte[] signature) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(senderPeerId, "senderPeerId");
        Intrinsics.checkNotNullParameter(recipientPeerId, "recipientPeerId");
        Intrinsics.checkNotNullParameter(encodedText, "encodedText");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.timestampMillis = timestampMillis;
        // encodedText is kept as the passed array, unlike the four arrays below, which are copied.
        this.encodedText = encodedText;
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
        // Runs after all fields are set because validate reads them through the getters. It
        // requires ids of 16, 8 and 8 bytes, a sender that differs from the recipient, a
        // non-negative timestamp and a signature of 0 or 64 bytes.
        VoicePacketCodec.validate(this);
        if (ChatWireCodec.decodeChatPayload(encodedText) == null) {
            throw new IllegalArgumentException("invalid canonical structured text");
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
        // Returns the stored array itself, so callers must not modify it. encodeSigned needs this
        // to be 64 bytes and encodeUnsigned needs it empty.
        return this.signature;
    }
}
