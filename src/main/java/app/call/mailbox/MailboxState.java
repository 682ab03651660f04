package app.call.mailbox;

import java.util.Map;

/**
 * Immutable snapshot of a mailbox: a logical clock plus two maps from hex ids to expiry times,
 * compared field by field.
 */
public final class MailboxState {
    public final long clock;
    public final Map seen;
    public final Map terminal;

    /**
     * Builds a copy with a new terminal map; when bit 2 of the flags is set, the seen map is taken
     * from the source state. The clock is always carried over unchanged.
     */
    public static MailboxState copy$default(MailboxState mailboxState, Map map, Map map2, int i) {
        if ((i & 2) != 0) {
            map = mailboxState.seen;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map2, "terminal");
        return new MailboxState(mailboxState.clock, map, map2);
    }

    @Override
    public final String toString() {
        return "State(clock=" + this.clock + ", seen=" + this.seen + ", terminal=" + this.terminal + ")";
    }

    @Override
    public final int hashCode() {
        long j = this.clock;
        return (((Long.hashCode(j) * 31) + this.seen.hashCode()) * 31) + this.terminal.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailboxState)) {
            return false;
        }
        MailboxState mailboxState = (MailboxState) obj;
        if (this.clock != mailboxState.clock) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.seen, mailboxState.seen)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.terminal, mailboxState.terminal)) {
            return false;
        }
        return true;
    }

    public MailboxState(long j, Map map, Map map2) {
        this.clock = j;
        this.seen = map;
        this.terminal = map2;
    }
}
