/*
 * Maps each private message kind to a one-byte wire code and back. fromCode scans the entries in
 * declaration order and returns the constant whose code matches, or null when none does. Callers
 * must first mask a signed byte to 0..255 before the lookup, as PrivatePayload.decode does.
 */
package app.renbero.crypto;

import kotlin.enums.EnumEntries;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntriesKt;

public enum PrivateMsgType {
    CHAT(0x01), DELIVERY_ACK(0x02), READ_RECEIPT(0x03), CHAT_ACTION(0x04),
    FILE_TRANSFER(0x10), CIRCLE_CONTROL(0x11), TRUST_CONTROL(0x12),
    FRAGMENT_STATUS_V2(0x13), L2CAP_COC_CONTROL_V1(0x14);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int code;
    PrivateMsgType(int c){code=c;}

    public static EnumEntries getEntries(){return $ENTRIES;}

    public int getCode(){return code;}

    /**
     * Delegates to Companion.fromCode, so an unknown code such as 0x05 yields null rather than an
     * exception.
     */
    public static PrivateMsgType fromCode(int b) {
        return Companion.fromCode(b);
    }

    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {}
        public PrivateMsgType fromCode(int b) {
            for (Object entry : PrivateMsgType.getEntries()) {
                PrivateMsgType t = (PrivateMsgType) entry;
                if (t.getCode() == b) return t;
            }
            return null;
        }
    }
}
