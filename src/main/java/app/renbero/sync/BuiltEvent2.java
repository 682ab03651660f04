/*
 * Pairs a pending event from buildSyncEvent with the engine state advanced past it. Keep the
 * returned state: reusing the old one repeats the author sequence.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class BuiltEvent2 {
  public final AttachmentSyncPendingEvent pending;
  public final AttachmentSyncEngineState state;
  public BuiltEvent2(AttachmentSyncPendingEvent pending, AttachmentSyncEngineState state) {
    this.pending = pending;
    this.state = state;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof BuiltEvent2)) {
      return false;
    }
    BuiltEvent2 otherEvent = (BuiltEvent2) other;
    if (!Intrinsics.areEqual(this.pending, otherEvent.pending)) {
      return false;
    }
    return Intrinsics.areEqual(this.state, otherEvent.state);
  }

  @Override
  public int hashCode() {
    return (31 * this.pending.hashCode()) + this.state.hashCode();
  }

  @Override
  public String toString() {
    // The printed label is "BuiltEvent", not the class name.
    return "BuiltEvent(pending=" + this.pending + ", state=" + this.state + ")";
  }
}
