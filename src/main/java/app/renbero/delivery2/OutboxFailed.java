/*
 * Reports that sending one message to one peer failed, with a reason string, as a ChatEvent whose
 * equality and hash cover all three strings.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class OutboxFailed extends ChatEvent {
    public final String peerHex;
    public final String messageIdHex;
    public final String reason;

    /**
     * All three arguments are required; any null throws from checkNotNullParameter before the
     * fields are set.
     */
    public OutboxFailed(String peerHex, String messageIdHex, String reason) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        Intrinsics.checkNotNullParameter(messageIdHex, "messageIdHex");
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.peerHex = peerHex;
        this.messageIdHex = messageIdHex;
        this.reason = reason;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof OutboxFailed)) return false;
        OutboxFailed o = (OutboxFailed) other;
        if (!Intrinsics.areEqual(this.peerHex, o.peerHex)) return false;
        if (!Intrinsics.areEqual(this.messageIdHex, o.messageIdHex)) return false;
        // Two failures for the same message with different reason text are unequal, so they are
        // not collapsed by sets or maps.
        return Intrinsics.areEqual(this.reason, o.reason);
    }

    @Override
    public int hashCode() {
        int result = peerHex.hashCode();
        result = result * 31 + messageIdHex.hashCode();
        // Fields are mixed in declaration order with the 31 multiplier, matching the order equals
        // compares them.
        result = result * 31 + reason.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "OutboxFailed(peerHex=" + peerHex + ", messageIdHex=" + messageIdHex + ", reason=" + reason + ')';
    }
}
