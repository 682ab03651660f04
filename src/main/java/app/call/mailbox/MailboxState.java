/*
 * Holds one snapshot of mailbox state: a clock in milliseconds and two maps, seen and terminal,
 * from id strings to expiry times. The fields are final, and callers build a new instance for each
 * change; equals and hashCode cover all three fields.
 */
package app.call.mailbox;

import java.util.Map;

public final class MailboxState {
    public final long clock;
    public final Map seen;
    public final Map terminal;

    /**
     * Bit 2 of flags means seen is taken from source instead of the argument. terminal must be
     * given, and the clock is always copied from source.
     */
    public static MailboxState copy$default(MailboxState source, Map seen, Map terminal, int flags) {
        if ((flags & 2) != 0) {
            seen = source.seen;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(terminal, "terminal");
        return new MailboxState(source.clock, seen, terminal);
    }

    @Override
    public final String toString() {
        return "State(clock=" + this.clock + ", seen=" + this.seen + ", terminal=" + this.terminal + ")";
    }

    @Override
    public final int hashCode() {
        return (((Long.hashCode(this.clock) * 31) + this.seen.hashCode()) * 31) + this.terminal.hashCode();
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

    public MailboxState(long clock, Map seen, Map terminal) {
        this.clock = clock;
        this.seen = seen;
        this.terminal = terminal;
    }
}
