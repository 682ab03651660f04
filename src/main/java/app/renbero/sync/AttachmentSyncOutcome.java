/*
 * Immutable result of one attachment sync run. It holds the final status and epoch, the file count
 * and byte usage against quota, per-run counts of uploads, chunks sent, rejections and received
 * items, and a message. equals, hashCode and toString cover all ten fields, giving it value
 * semantics.
 */
package app.renbero.sync;

import app.renbero.account.AttachmentSyncStatus;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentSyncOutcome {
  public final AttachmentSyncStatus status;
  public final long epoch;
  public final int files;
  public final long usedBytes;
  public final long quotaBytes;
  public final int uploaded;
  public final int chunksSent;
  public final int rejected;
  public final int received;
  public final String message;
  /**
   * Only message is null-checked. status must also be non-null for hashCode to work, because
   * hashCode calls it directly.
   */
  public AttachmentSyncOutcome(AttachmentSyncStatus status, long epoch, int files, long usedBytes, long quotaBytes, int uploaded, int chunksSent, int rejected, int received, String message) {
    Intrinsics.checkNotNullParameter(message, "message");
    this.status = status;
    this.epoch = epoch;
    this.files = files;
    this.usedBytes = usedBytes;
    this.quotaBytes = quotaBytes;
    this.uploaded = uploaded;
    this.chunksSent = chunksSent;
    this.rejected = rejected;
    this.received = received;
    this.message = message;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof AttachmentSyncOutcome)) {
      return false;
    }
    AttachmentSyncOutcome otherOutcome = (AttachmentSyncOutcome) other;
    // status is compared by identity, so equal statuses must be the same instance.
    if (this.status != otherOutcome.status) {
      return false;
    }
    if (this.epoch != otherOutcome.epoch) {
      return false;
    }
    if (this.files != otherOutcome.files) {
      return false;
    }
    if (this.usedBytes != otherOutcome.usedBytes) {
      return false;
    }
    if (this.quotaBytes != otherOutcome.quotaBytes) {
      return false;
    }
    if (this.uploaded != otherOutcome.uploaded) {
      return false;
    }
    if (this.chunksSent != otherOutcome.chunksSent) {
      return false;
    }
    if (this.rejected != otherOutcome.rejected) {
      return false;
    }
    if (this.received != otherOutcome.received) {
      return false;
    }
    return Intrinsics.areEqual(this.message, otherOutcome.message);
  }

  @Override
  public int hashCode() {
    // Combines the ten fields with the usual multiplier of 31 in declaration order, matching the
    // fields equals compares.
    int result = this.status.hashCode();
    result = 31 * result + Long.hashCode(this.epoch);
    result = 31 * result + Integer.hashCode(this.files);
    result = 31 * result + Long.hashCode(this.usedBytes);
    result = 31 * result + Long.hashCode(this.quotaBytes);
    result = 31 * result + Integer.hashCode(this.uploaded);
    result = 31 * result + Integer.hashCode(this.chunksSent);
    result = 31 * result + Integer.hashCode(this.rejected);
    result = 31 * result + Integer.hashCode(this.received);
    result = 31 * result + this.message.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Every field is printed, the message included.
    return "AttachmentSyncOutcome(status=" + this.status + ", epoch=" + this.epoch + ", files=" + this.files + ", usedBytes=" + this.usedBytes + ", quotaBytes=" + this.quotaBytes + ", uploaded=" + this.uploaded + ", chunksSent=" + this.chunksSent + ", rejected=" + this.rejected + ", received=" + this.received + ", message=" + this.message + ")";
  }
}
