/*
 * Holds a kind-2 chat frame with only header fields and no body. LanChatMessageCodec.decode builds
 * it only when exactly 64 signature bytes follow the header, and encodeMessage writes no length or
 * body for it. The constructor copies every array and checks the header rules through
 * VoicePacketCodec.validate.
 */
package app.renbero.lan;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/** Canonical on-wire LAN chat frame. */
public final class LanChatAckMessage implements LanChatMessage {
    public final long timestampMillis;
    public final byte[] messageId;
    public final byte[] senderPeerId;
    public final byte[] recipientPeerId;
    public final byte[] signature;

    public LanChatAckMessage(long timestampMillis, byte[] messageId, byte[] senderPeerId, byte[] recipientPeerId, byte[] signature) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(senderPeerId, "senderPeerId");
        Intrinsics.checkNotNullParameter(recipientPeerId, "recipientPeerId");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.timestampMillis = timestampMillis;
        // Copying keeps the stored arrays apart from the caller's, so later changes to the
        // arguments do not alter the frame.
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
        // Placed last because validate reads the fields through the getters. It rejects wrong id
        // lengths, an equal sender and recipient, a negative timestamp, and a signature that is
        // neither 0 nor 64 bytes.
        VoicePacketCodec.validate(this);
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
        // Returns the stored copy itself, so a caller that changes it changes this frame's
        // signature.
        return this.signature;
    }
}
