/*
 * Three totals (message count, action count and byte count) held as one value, compared and hashed
 * by all three.
 */
package app.renbero.sync;


public final class TimelineSyncVolume {
    public final int messages;
    public final int actions;
    public final long bytes;

    /**
     * bytes comes first in the constructor but last among the fields, so new
     * TimelineSyncVolume(10, 2, 3) has 2 messages, 3 actions and 10 bytes.
     */
    public TimelineSyncVolume(long bytes, int messages, int actions) {
        this.messages = messages;
        this.actions = actions;
        this.bytes = bytes;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimelineSyncVolume)) {
            return false;
        }
        TimelineSyncVolume timelineSyncVolume = (TimelineSyncVolume) obj;
        return this.messages == timelineSyncVolume.messages && this.actions == timelineSyncVolume.actions && this.bytes == timelineSyncVolume.bytes;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // No field can be null, so any instance hashes. messages is seeded times 31, actions is
        // mixed in, and bytes' Long.hashCode is added.
        return Long.hashCode(this.bytes) + app.renbero.internal.DigestMixer.mixInt(this.actions, Integer.hashCode(this.messages) * 31, 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("TimelineSyncVolume(messages=");
        sb.append(this.messages);
        sb.append(", actions=");
        sb.append(this.actions);
        sb.append(", bytes=");
        return sb.append(this.bytes).append(")").toString();
    }
}
