/*
 * Result of one timeline sync run: a status, the epoch, four counters and a message, compared,
 * hashed and printed over all seven fields.
 */
package app.renbero.sync;

import app.renbero.account.TimelineSyncStatus;
import app.renbero.internal.DigestMixer;

public final class TimelineSyncOutcome {
    public final TimelineSyncStatus status;
    public final long epoch;
    public final int uploaded;
    public final int total;
    public final int published;
    public final int received;

    public final String message;

    /**
     * Only message is null-checked. status may be stored as null, but hashCode then throws because
     * it calls status.hashCode().
     */
    public TimelineSyncOutcome(TimelineSyncStatus status, long epoch, int uploaded, int total, int published, int received, String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.status = status;
        this.epoch = epoch;
        this.uploaded = uploaded;
        this.total = total;
        this.published = published;
        this.received = received;
        this.message = message;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimelineSyncOutcome)) {
            return false;
        }
        TimelineSyncOutcome timelineSyncOutcome = (TimelineSyncOutcome) obj;
        // status is compared by reference with ==, the epoch and counters as primitives, and
        // message through Intrinsics.areEqual.
        return this.status == timelineSyncOutcome.status && this.epoch == timelineSyncOutcome.epoch && this.uploaded == timelineSyncOutcome.uploaded && this.total == timelineSyncOutcome.total && this.published == timelineSyncOutcome.published && this.received == timelineSyncOutcome.received && kotlin.jvm.internal.Intrinsics.areEqual(this.message, timelineSyncOutcome.message);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Seeds with status's hash times 31, folds in epoch with DigestMixer.mixLong, then
        // uploaded, total, published and received with DigestMixer.mixInt in that order, and adds
        // message's hash.
        return this.message.hashCode() + app.renbero.internal.DigestMixer.mixInt(this.received,
                app.renbero.internal.DigestMixer.mixInt(this.published,
                        app.renbero.internal.DigestMixer.mixInt(this.total,
                                app.renbero.internal.DigestMixer.mixInt(this.uploaded,
                                        app.renbero.internal.DigestMixer.mixLong(this.epoch, this.status.hashCode() * 31, 31),
                                        31),
                                31),
                        31),
                31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Writes the fields in declaration order and passes the message and closing parenthesis to
        // DigestMixer.finish, which returns the string.
        StringBuilder sb = new StringBuilder("TimelineSyncOutcome(status=");
        sb.append(this.status);
        sb.append(", epoch=");
        sb.append(this.epoch);
        sb.append(", uploaded=");
        sb.append(this.uploaded);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(", published=");
        sb.append(this.published);
        sb.append(", received=");
        sb.append(this.received);
        sb.append(", message=");
        return DigestMixer.finish(sb, this.message, ")");
    }
}
