/*
 * Immutable cue entry holding a time and the cluster and block positions; CueSeekMap reads timeUs
 * and clusterPosition when it builds its table.
 */
package app.renbero.matroska;

import java.util.Objects;

public final class CuePoint implements Comparable
{
    public final long timeUs;
    public final long clusterPosition;
    public final long blockPosition;

    public CuePoint(long timeUs, long clusterPosition, long blockPosition) {
        this.timeUs = timeUs;
        this.clusterPosition = clusterPosition;
        this.blockPosition = blockPosition;
    }

    @Override
    public final int compareTo(Object other) {
        var otherCuePoint = (CuePoint)other;
        // Ordering uses timeUs alone, while equals and hashCode also include both positions, so
        // two points at one time with different positions compare as 0 but are not equal.
        return Long.compare(this.timeUs, otherCuePoint.timeUs);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CuePoint)) {
            return false;
        }
        CuePoint other = (CuePoint)obj;
        return this.timeUs == other.timeUs
                && this.clusterPosition == other.clusterPosition
                && this.blockPosition == other.blockPosition;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.timeUs, this.clusterPosition, this.blockPosition);
    }
}
