package app.renbero.lan;

import app.renbero.exhaustive.ExhaustiveBranchException;
import app.renbero.regex.StringUtils2;
import app.renbero.util.ByteArrays;
import app.circle.WireBuffer;
import java.util.Arrays;

public abstract class LanChatMessageCodec {
    public static final byte[] chatMagic = {67, 79, 67, 72};
    public static final byte[] protocolLabel = StringUtils2.encodeUtf8("ChatOffline LAN direct chat v1\u0000");

    public static LanChatMessage decode(byte[] payload) {
        try {
            if (payload.length < 110 || !Arrays.equals(ByteArrays.slice(0, 4, payload), chatMagic)) {
                return null;
            }
            WireBuffer buffer = new WireBuffer(13, false, payload);
            byte[] data = buffer.data;
            buffer.readBytes(4);
            if (buffer.readByte() != 1) {
                return null;
            }
            int kind = buffer.readByte();
            byte[] messageId = buffer.readBytes(16);
            byte[] senderId = buffer.readBytes(8);
            byte[] recipientId = buffer.readBytes(8);
            long timestampMillis = 0;
            for (int i2 = 0; i2 < 8; ++i2) {
                timestampMillis = (timestampMillis << 8) | buffer.readByte();
            }
            if (timestampMillis < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            LanChatMessage result = null;
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        if (kind != 4) {
                            result = null;
                        } else {
                            int bodyLength = (buffer.readByte() << 8) | buffer.readByte();
                            if (1 <= bodyLength && bodyLength < 4097) {
                                if (data.length - buffer.position == bodyLength + 64) {
                                    result = new LanChatTextMessage(timestampMillis, messageId, senderId, recipientId, buffer.readBytes(bodyLength), buffer.readBytes(64));
                                } else {
                                    result = null;
                                }
                            }
                        }
                    } else {
                        int bodyLength = (buffer.readByte() << 8) | buffer.readByte();
                        if (1 <= bodyLength && bodyLength < 4257) {
                            if (data.length - buffer.position == bodyLength + 64) {
                                result = new LanChatActionMessage(timestampMillis, messageId, senderId, recipientId, buffer.readBytes(bodyLength), buffer.readBytes(64));
                            } else {
                                result = null;
                            }
                        }
                    }
                } else if (data.length - buffer.position != 64) {
                    result = null;
                } else {
                    result = new LanChatAckMessage(timestampMillis, messageId, senderId, recipientId, buffer.readBytes(64));
                }
            } else {
                int bodyLength = (buffer.readByte() << 8) | buffer.readByte();
                if (1 <= bodyLength && bodyLength < 4097) {
                    if (data.length - buffer.position == bodyLength + 64) {
                        byte[] encoded = buffer.readBytes(bodyLength);
                        result = new LanChatPlainTextMessage(messageId, senderId, recipientId, timestampMillis,
                                StringUtils2.decodeUtf8(0, encoded.length, encoded), buffer.readBytes(64));
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
            }
            if (result == null || buffer.position != data.length || !Arrays.equals(LanChatMessageCodec.encodeSigned(result), payload)) {
                return null;
            }
            return result;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    public static byte[] encodeSigned(LanChatMessage message) {
        if (message.getSignature().length != 64) {
            throw new IllegalArgumentException("signed LAN chat message required");
        }
        return LanChatMessageCodec.encodeMessage(message, true);
    }

    public static byte[] encodeMessage(LanChatMessage message, boolean signed) {
        byte[] body;
        if (message instanceof LanChatPlainTextMessage) {
            body = StringUtils2.encodeUtf8(((LanChatPlainTextMessage) message).text);
        } else if (message instanceof LanChatActionMessage) {
            body = ((LanChatActionMessage) message).encodedAction;
        } else if (message instanceof LanChatTextMessage) {
            body = ((LanChatTextMessage) message).encodedText;
        } else if (message instanceof LanChatAckMessage) {
            body = null;
        } else {
            throw new ExhaustiveBranchException(0);
        }
        WireBuffer buffer = new WireBuffer((body != null ? (body.length + 2) : 0) + 46 + (signed ? 64 : 0), 14);
        buffer.writeBytes(chatMagic);
        buffer.writeByte(1);
        int kind = message instanceof LanChatPlainTextMessage ? 1
                : message instanceof LanChatAckMessage ? 2
                : message instanceof LanChatActionMessage ? 3
                : message instanceof LanChatTextMessage ? 4
                : -1;
        if (kind < 0) throw new ExhaustiveBranchException(0);
        buffer.writeByte(kind);
        buffer.writeBytes(message.getMessageId());
        buffer.writeBytes(message.getSenderPeerId());
        buffer.writeBytes(message.getRecipientPeerId());
        long timestamp = message.getTimestampMillis();
        if (timestamp < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        for (int i = 0; i < 8; i++) {
            buffer.writeByte((int) ((timestamp >>> (56 - (i * 8))) & 255));
        }
        if (body != null) {
            int n = body.length;
            if (n < 0 || n >= 65536) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            buffer.writeByte(n >>> 8);
            buffer.writeByte(n);
            buffer.writeBytes(body);
        }
        if (signed) {
            buffer.writeBytes(message.getSignature());
        }
        byte[] data = buffer.data;
        if (buffer.position != data.length) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return data;
    }

    public static byte[] encodeUnsigned(LanChatMessage message) {
        if (message.getSignature().length != 0) {
            throw new IllegalArgumentException("unsigned LAN chat message required");
        }
        return ByteArrays.concat(LanChatMessageCodec.protocolLabel, LanChatMessageCodec.encodeMessage(message, false));
    }
}
