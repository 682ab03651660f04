package app.chat.action;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.circle.WireBuffer;
import app.renbero.shared.chat.ChatActionKind;

import java.util.Arrays;
import java.util.Iterator;

public abstract class ChatActionCodec {
    public static final byte[] magic       = {'C', 'O', 'A', 'C'};
    public static final byte[] signingContext = StringsKt.encodeToByteArray("ChatOffline message action v1\u0000");

    public static ChatAction decode(byte[] raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");

        try {
            if (raw.length >= 128) {
                if (Arrays.equals(ArraysKt.copyOfRange(raw, 0, 4), magic)) {
                    WireBuffer buf = new WireBuffer(raw, 26);
                    buf.readBytes(4);
                    if (buf.readByte() == 1) {
                        int code = buf.readByte();
                        Iterator it = Arrays.asList(ChatActionKind.values()).iterator();
                        // Look up the kind whose wire code matches the byte just read
                        Object found;
                        do {
                            if (!it.hasNext()) {
                                found = null;
                                break;
                            }
                            found = it.next();
                        } while (((ChatActionKind) found).code != code);
                        ChatActionKind kind = (ChatActionKind) found;

                        if (kind != null) {
                            byte[] eventId        = buf.readBytes(16);
                            byte[] targetId       = buf.readBytes(16);
                            byte[] actorId        = buf.readBytes(8);
                            byte[] recipientId    = buf.readBytes(8);
                            int i = 0;
                            long timestampMs = 0L;
                            while (i < 8) {
                                timestampMs = (timestampMs << 8) | buf.readByte();
                                i++;
                            }
                            if (timestampMs >= 0L) {
                                int payloadLen = (buf.readByte() << 8) | buf.readByte();
                                if (payloadLen <= 4096 && raw.length - buf.position == payloadLen + 64) {
                                    ChatAction action = new ChatAction(
                                            eventId, targetId, actorId, recipientId, timestampMs, kind,
                                            buf.readBytes(payloadLen), buf.readBytes(64));
                                    if (buf.position == raw.length && Arrays.equals(encodeSigned(action), raw)) {
                                        return action;
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
        }

        return null;
    }

    public static byte[] encodeSigned(ChatAction a) {
        if (a.signature.length != 64) throw new IllegalArgumentException("signed chat action required");
        return encode(a, true);
    }

    public static byte[] encodeUnsigned(ChatAction a) {
        if (a.signature.length != 0) throw new IllegalArgumentException("unsigned chat action required");
        byte[] enc = encode(a, false);
        return ArraysKt.plus(signingContext, enc);
    }

    public static byte[] encode(ChatAction a, boolean signed) {
        byte[] payload = a.payload;
        WireBuffer b = new WireBuffer(payload.length + 64 + (signed ? 64 : 0), 27);
        b.writeBytes(magic);
        b.writeByte(1);
        b.writeByte(a.kind.code);
        b.writeBytes(a.eventId);
        b.writeBytes(a.targetMessageId);
        b.writeBytes(a.actorPeerId);
        b.writeBytes(a.recipientPeerId);

        long timestamp = a.timestampMs;
        if (timestamp < 0) throw new IllegalArgumentException("Failed requirement.");

        int i = 0;
        while (i < 8) {
            b.writeByte(((int) (timestamp >>> (56 - i * 8)) & 0xFF));
            ++i;
        }
        int payloadLen = payload.length;
        if (payloadLen < 0 || payloadLen >= 65536)
            throw new IllegalArgumentException("Failed requirement.");
        b.writeByte(payloadLen >>> 8); b.writeByte(payloadLen & 0xFF);
        b.writeBytes(payload);
        if(signed) b.writeBytes(a.signature);

        int position = b.position;
        byte[] buf = b.data;
        if (position != buf.length) throw new IllegalArgumentException("Failed requirement.");
        return buf;
    }
}
