/*
 * Holds a conversation's read position: a read timestamp in milliseconds and an optional message
 * id, both compared by value.
 */
package app.chat.action;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationReadState {
    /**
     * Starts at 0 when built with the no-argument constructor.
     */
    public final long lastReadAtMs;
    /**
     * Nullable; null in the default state.
     */
    public final String manualUnreadFromMessageId;

    /**
     * Delegates to the full constructor with 0 and null, giving the initial state.
     */
    public ConversationReadState() {
        this(0L, null);
    }

    public ConversationReadState(long lastReadAtMs, String manualUnreadFromMessageId) {
        this.lastReadAtMs = lastReadAtMs;
        this.manualUnreadFromMessageId = manualUnreadFromMessageId;
    }

    /**
     * Two states are equal when the timestamps match and the message ids are both null or equal
     * strings.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ConversationReadState)) {
            return false;
        } else {
            ConversationReadState state = this;
            ConversationReadState o = (ConversationReadState)other;
            if (this.lastReadAtMs != (o.lastReadAtMs)) {
                 return false;
            } else if (!Intrinsics.areEqual(state.manualUnreadFromMessageId, o.manualUnreadFromMessageId)) {
                 return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Combines the same two fields as equals, with 0 for a null id, so equal states hash equally.
     */
    public final int hashCode() {
        int i = (Long.hashCode(lastReadAtMs)) * 31;
        return i + (manualUnreadFromMessageId == null ? 0 : manualUnreadFromMessageId.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ConversationReadState(lastReadAtMs=");
        sb.append(this.lastReadAtMs);
        sb.append(", manualUnreadFromMessageId=");
        sb.append(this.manualUnreadFromMessageId);
        sb.append(")");
        return sb.toString();
    }
}
