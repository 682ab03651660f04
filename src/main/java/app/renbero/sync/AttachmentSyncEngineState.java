/*
 * Immutable snapshot of attachment sync progress for one storage epoch. It holds the author
 * sequence and clock floor for the next event, the upload and publish maps, queued pending events,
 * and known remote manifests. buildSyncEvent reads a snapshot and returns a new one through copy
 * rather than changing it. The constructor stores the collections by reference as passed.
 */
package app.renbero.sync;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentSyncEngineState {
  public final long epoch;
  /**
   * The sequence number the next built event will carry; buildSyncEvent advances it by one.
   */
  public final long nextAuthorSequence;
  /**
   * The clock floor: the next event's time is at least this value plus one.
   */
  public final long lastHybridTime;
  public final Map<String, AttachmentUploadState> uploads;
  public final Map<String, String> published;
  /**
   * Events already built. buildSyncEvent appends to a new list and leaves this one as it is.
   */
  public final List<AttachmentSyncPendingEvent> pending;
  public final Map<String, app.vault.wire.AttachmentManifest> remote;
  public AttachmentSyncEngineState(long epoch, long nextAuthorSequence, long lastHybridTime, Map<String, AttachmentUploadState> uploads, Map<String, String> published, List<AttachmentSyncPendingEvent> pending, Map<String, app.vault.wire.AttachmentManifest> remote) {
    this.epoch = epoch;
    this.nextAuthorSequence = nextAuthorSequence;
    this.lastHybridTime = lastHybridTime;
    this.uploads = uploads;
    this.published = published;
    this.pending = pending;
    this.remote = remote;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof AttachmentSyncEngineState)) {
      return false;
    }
    AttachmentSyncEngineState otherState = (AttachmentSyncEngineState) other;
    if (this.epoch != otherState.epoch) {
      return false;
    }
    if (this.nextAuthorSequence != otherState.nextAuthorSequence) {
      return false;
    }
    if (this.lastHybridTime != otherState.lastHybridTime) {
      return false;
    }
    if (!Intrinsics.areEqual(this.uploads, otherState.uploads)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.published, otherState.published)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.pending, otherState.pending)) {
      return false;
    }
    return Intrinsics.areEqual(this.remote, otherState.remote);
  }

  /**
   * Hashes all seven fields in declaration order, matching equals. The collection fields are
   * dereferenced directly, so they must be non-null here.
   */
  @Override
  public int hashCode() {
    int result = Long.hashCode(this.epoch);
    result = 31 * result + Long.hashCode(this.nextAuthorSequence);
    result = 31 * result + Long.hashCode(this.lastHybridTime);
    result = 31 * result + this.uploads.hashCode();
    result = 31 * result + this.published.hashCode();
    result = 31 * result + this.pending.hashCode();
    result = 31 * result + this.remote.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "AttachmentSyncEngineState(epoch=" + this.epoch + ", nextAuthorSequence=" + this.nextAuthorSequence + ", lastHybridTime=" + this.lastHybridTime + ", uploads=" + this.uploads + ", published=" + this.published + ", pending=" + this.pending + ", remote=" + this.remote + ")";
  }

  /**
   * A set mask bit keeps the source field and ignores the argument; a clear bit takes the
   * argument. The bits are 2 sequence, 4 time, 8 uploads, 16 published, 32 pending and 64 remote.
   * Bit 1 is not read and epoch always comes from source, so copy cannot move a state to another
   * epoch. Mask 89 replaces only sequence, time and pending.
   */
  public static AttachmentSyncEngineState copy(AttachmentSyncEngineState source, long nextAuthorSequence,
      long lastHybridTime, Map uploads, Map published, List pending, Map remote, int mask) {
    long epoch = source.epoch;
    if ((mask & 2) != 0) {
      nextAuthorSequence = source.nextAuthorSequence;
    }
    if ((mask & 4) != 0) {
      lastHybridTime = source.lastHybridTime;
    }
    if ((mask & 8) != 0) {
      uploads = source.uploads;
    }
    if ((mask & 16) != 0) {
      published = source.published;
    }
    if ((mask & 32) != 0) {
      pending = source.pending;
    }
    if ((mask & 64) != 0) {
      remote = source.remote;
    }
    return new AttachmentSyncEngineState(epoch, nextAuthorSequence, lastHybridTime, uploads, published, pending, remote);
  }
}
