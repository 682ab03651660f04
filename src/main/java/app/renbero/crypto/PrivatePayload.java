/*
 * Holds one private message as a type, an 8-byte message ID and a body, and parses it from a flat
 * byte array. decode reads byte 0 as the type code, bytes 1..8 as the message ID and everything
 * after that as the body. It returns null for frames outside 9..12297 bytes or with an unknown
 * code. equals and hashCode compare the arrays by content, so two payloads decoded from identical
 * bytes are equal.
 */
package app.renbero.crypto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class PrivatePayload {
    public static final int $stable = 8;

    private final PrivateMsgType type;
    private final byte[] messageId;
    private final byte[] body;

    public PrivatePayload(PrivateMsgType type, byte[] messageId, byte[] body) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(body, "body");
        this.type = type;
        this.messageId = messageId;
        this.body = body;

        // The 8-byte ID length is checked after the fields are assigned; any other length throws
        // IllegalArgumentException.
        if (!(messageId.length == 8)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final PrivateMsgType getType() {
        return type;
    }

    public final byte[] getMessageId() {
        return messageId;
    }

    public final byte[] getBody() {
        return body;
    }

    public static final Companion Companion = new Companion(null);

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrivatePayload) || this.type != ((PrivatePayload) other).type || !Arrays.equals(this.messageId, ((PrivatePayload) other).messageId) || !Arrays.equals(this.body, ((PrivatePayload) other).body)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Arrays.hashCode(this.body) + (this.type.hashCode() * 31 + Arrays.hashCode(this.messageId)) * 31;
    }

    public String toString() {
        return "PrivatePayload(type=" + this.type + ", messageId=" + Arrays.toString(this.messageId) + ", body=" + Arrays.toString(this.body) + ")";
    }

    public static PrivatePayload decode(byte[] raw) {
        return Companion.decode(raw);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }

        public final PrivatePayload decode(byte[] raw) {
            Intrinsics.checkNotNullParameter(raw, "raw");
            // 12297 is 9 header bytes plus a 12288-byte body; a 9-byte input is the smallest
            // accepted and yields an empty body.
            if (raw.length < 9 || raw.length > 12297) {
                return null;
            }
            // Masking with 0xFF turns a negative byte such as -16 into 240, so codes above 0x7F
            // can be compared with the enum values.
            PrivateMsgType type = PrivateMsgType.Companion.fromCode(raw[0] & 0xFF);
            if (type == null) {
                return null;
            }
            // copyOfRange allocates new arrays, so the payload does not share storage with raw.
            byte[] messageId = ArraysKt.copyOfRange(raw, 1, 9);
            byte[] body = raw.length > 9 ? ArraysKt.copyOfRange(raw, 9, raw.length) : new byte[0];
            if (type == PrivateMsgType.CHAT && body.length > 12288) {
                return null;
            }
            return new PrivatePayload(type, messageId, body);
        }
    }
}
