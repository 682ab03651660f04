/*
 * Pairs a messages list with an actions list as one value. Equality, hashing and the printed form
 * come from the two lists' own methods.
 */
package app.vault.wire;

import java.util.List;

public final class TimelineSyncState {
    public final List messages;
    public final Object actions;

    public TimelineSyncState(List messages, List actions) {
        this.messages = messages;
        this.actions = actions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TimelineSyncState)) return false;
        TimelineSyncState that = (TimelineSyncState) obj;
        // List equality checks elements in order, so the same messages in a different order make
        // unequal states. actions is typed Object but holds the List given to the constructor, so
        // its equals is the list's.
        return messages.equals(that.messages) && actions.equals(that.actions);
    }

    @Override
    public final int hashCode() {
        int result = messages.hashCode();
        result = 31 * result + actions.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "TimelineSyncState(messages=" + messages + ", actions=" + actions + ")";
    }
}
