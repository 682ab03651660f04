/*
 * Holds a kind-1 chat frame whose body is a String rather than bytes.
 * LanChatMessageCodec.encodeMessage writes the UTF-8 encoding of text, and decode rebuilds text
 * from a 1 to 4096 byte body. The constructor copies the arrays, checks the header through
 * VoicePacketCodec.validate, and then limits text to 1 to 4096 UTF-8 bytes that decode back to the
 * same string.
 */
package app.renbero.lan;

import kotlin.text.StringsKt;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/** Canonical on-wire LAN chat frame. */
public final class LanChatPlainTextMessage implements LanChatMessage {
    public final long timestampMillis;
    public final String text;
    public final byte[] messageId;
    public final byte[] senderPeerId;
    public final byte[] recipientPeerId;
    public final byte[] signature;

    public LanChatPlainTextMessage(byte[] messageId, byte[] senderPeerId, byte[] recipientPeerId,
            long timestampMillis, String text, byte[] signature) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(senderPeerId, "senderPeerId");
        Intrinsics.checkNotNullParameter(recipientPeerId, "recipientPeerId");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(signature, "signature");
        // Unlike the other frame types, the timestamp comes fourth in the argument list, after the
        // three ids.
        this.timestampMillis = timestampMillis;
        this.text = text;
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
        // Must follow the field assignments because validate reads the fields through the getters.
        VoicePacketCodec.validate(this);
        byte[] encoded = StringsKt.encodeToByteArray(text);
        // The limit counts bytes, not characters. 4096 ASCII characters pass, while 1366
        // three-byte characters make 4098 bytes and fail. An empty string also fails.
        if (encoded.length < 1 || encoded.length >= 4097) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // encodeToByteArray replaces a malformed surrogate with a replacement sequence, so such
        // text does not decode back to itself and is rejected. This keeps text and its wire body
        // in one-to-one correspondence.
        if (!StringsKt.decodeToString(encoded, 0, encoded.length, false).equals(text)) {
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
