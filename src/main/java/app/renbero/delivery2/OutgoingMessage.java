/*
 * Describes a message about to be sent as a ChatEvent: its text, byte size, a hops hint, whether
 * it is private, and optional peer, message id, reply target and expiry. All eight fields take
 * part in equals, hashCode and toString, in declaration order.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class OutgoingMessage extends ChatEvent {
    public final String text;
    /**
     * Stored exactly as passed; the constructor does not derive it from text.
     */
    public final int bytes;
    public final String hopsHint;
    public final boolean isPrivate;
    public final String peerHex;
    public final String messageIdHex;
    public final String replyToMessageIdHex;
    /**
     * Boxed so that null can stand for a message with no expiry.
     */
    public final Long expiresAtMillis;

    /**
     * Only text and hopsHint are null-checked and throw when null; peerHex, messageIdHex,
     * replyToMessageIdHex and expiresAtMillis may all be null.
     */
    public OutgoingMessage(String text, int bytes, String hopsHint, boolean isPrivate, String peerHex, String messageIdHex, String replyToMessageIdHex, Long expiresAtMillis) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(hopsHint, "hopsHint");
        this.text = text;
        this.bytes = bytes;
        this.hopsHint = hopsHint;
        this.isPrivate = isPrivate;
        this.peerHex = peerHex;
        this.messageIdHex = messageIdHex;
        this.replyToMessageIdHex = replyToMessageIdHex;
        this.expiresAtMillis = expiresAtMillis;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof OutgoingMessage)) return false;
        OutgoingMessage o = (OutgoingMessage) other;
        if (!Intrinsics.areEqual(this.text, o.text)) return false;
        if (this.bytes != o.bytes) return false;
        if (!Intrinsics.areEqual(this.hopsHint, o.hopsHint)) return false;
        if (this.isPrivate != o.isPrivate) return false;
        if (!Intrinsics.areEqual(this.peerHex, o.peerHex)) return false;
        if (!Intrinsics.areEqual(this.messageIdHex, o.messageIdHex)) return false;
        if (!Intrinsics.areEqual(this.replyToMessageIdHex, o.replyToMessageIdHex)) return false;
        // Intrinsics.areEqual compares the boxed Long by value, so two separate Long objects
        // holding the same millis are equal, and two nulls are equal too.
        return Intrinsics.areEqual(this.expiresAtMillis, o.expiresAtMillis);
    }

    @Override
    public int hashCode() {
        int result = text.hashCode();
        result = result * 31 + Integer.hashCode(bytes);
        result = result * 31 + hopsHint.hashCode();
        result = result * 31 + Boolean.hashCode(isPrivate);
        // The optional fields add 0 when null, so a public message with no peer and one whose
        // fields happen to hash to 0 are told apart only by equals.
        result = result * 31 + (peerHex == null ? 0 : peerHex.hashCode());
        result = result * 31 + (messageIdHex == null ? 0 : messageIdHex.hashCode());
        result = result * 31 + (replyToMessageIdHex == null ? 0 : replyToMessageIdHex.hashCode());
        result = result * 31 + (expiresAtMillis == null ? 0 : expiresAtMillis.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The printed name is "Tx", and the isPrivate field is printed as "private".
        return "Tx(text=" + text + ", bytes=" + bytes + ", hopsHint=" + hopsHint + ", private=" + isPrivate + ", peerHex=" + peerHex + ", messageIdHex=" + messageIdHex + ", replyToMessageIdHex=" + replyToMessageIdHex + ", expiresAtMillis=" + expiresAtMillis + ')';
    }
}
