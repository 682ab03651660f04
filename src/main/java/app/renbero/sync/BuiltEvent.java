/*
 * Immutable pair of a pending timeline event and the engine state that goes with it, with value
 * equality over both fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class BuiltEvent {
    public final TimelineSyncPendingEvent pending;
    public final TimelineSyncEngineState state;

    public BuiltEvent(TimelineSyncPendingEvent timelineSyncPendingEvent, TimelineSyncEngineState timelineSyncEngineState) {
        this.pending = timelineSyncPendingEvent;
        this.state = timelineSyncEngineState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuiltEvent)) {
            return false;
        }
        BuiltEvent builtEvent = (BuiltEvent) obj;
        if (!Intrinsics.areEqual(this.pending, builtEvent.pending) || !Intrinsics.areEqual(this.state, builtEvent.state)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both fields are dereferenced, so neither may be null when hashing. The result is
        // pending's hash times 31 plus state's hash.
        return this.state.hashCode() + (this.pending.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "BuiltEvent(pending=" + this.pending + ", state=" + this.state + ")";
    }
}
