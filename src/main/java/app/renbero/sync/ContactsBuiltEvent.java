/*
 * Holder pairing a pending contacts-sync event with an engine state, compared and hashed over both
 * fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class ContactsBuiltEvent {
    public final ContactsSyncPendingEvent pending;
    public final ContactsSyncEngineState state;

    /**
     * Both references are stored as given; equals and hashCode delegate to those two types, so an
     * event's equality depends entirely on theirs.
     */
    public ContactsBuiltEvent(final ContactsSyncPendingEvent pending, final ContactsSyncEngineState state) {
        this.pending = pending;
        this.state = state;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ContactsBuiltEvent)) {
            return false;
        } else {
            ContactsBuiltEvent otherEvent = (ContactsBuiltEvent)other;
            if (!Intrinsics.areEqual(this.pending, otherEvent.pending)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.state, otherEvent.state);
            }
        }
    }

    public final int hashCode() {
        int result = this.pending.hashCode();
        return result * 31 + this.state.hashCode();
    }

    public final String toString() {
        return "BuiltEvent(pending=" + this.pending + ", state=" + this.state + ")";
    }
}
