/*
 * Snapshot of timeline sync progress for one epoch: the next author sequence, the last hybrid
 * time, a map of published entries and a list of pending events. copy$default builds the next
 * snapshot, replacing only the fields whose mask bit is clear and always keeping epoch.
 */
package app.renbero.sync;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TimelineSyncEngineState {
    public final long epoch;
    public final long nextAuthorSequence;
    public final long lastHybridTime;

    /**
     * Keyed and valued by strings. The constructor keeps the passed map itself rather than a copy,
     * so a snapshot sees later changes made through any other reference to that map.
     */
    public final Map<String, String> published;

    /**
     * Held by reference like published, so a copy made with bit 0x10 set shares the same list
     * object as its source.
     */
    public final List<TimelineSyncPendingEvent> pending;

    public TimelineSyncEngineState(long epoch, long nextAuthorSequence, long lastHybridTime, Map published, List pending) {
        this.epoch = epoch;
        this.nextAuthorSequence = nextAuthorSequence;
        this.lastHybridTime = lastHybridTime;
        this.published = published;
        this.pending = pending;
    }

    // A set bit in mask (2, 4, 8, 0x10) keeps the current value of the matching field instead of the argument.
    public static TimelineSyncEngineState copy$default(TimelineSyncEngineState timelineSyncEngineState, long sequence, long hybridTime, LinkedHashMap publishedMap, List pending, int mask) {
        if ((mask & 2) != 0) {
            sequence = timelineSyncEngineState.nextAuthorSequence;
        }
        long nextAuthorSequence = sequence;
        if ((mask & 4) != 0) {
            hybridTime = timelineSyncEngineState.lastHybridTime;
        }
        long lastHybridTime = hybridTime;
        // With bit 8 clear, publishedMap is used as given, even if it is null. The same holds for
        // pending when bit 0x10 is clear.
        Map published = (mask & 8) != 0 ? timelineSyncEngineState.published : publishedMap;
        if ((mask & 0x10) != 0) {
            pending = timelineSyncEngineState.pending;
        }
        // epoch has no parameter, so a copy never changes it. For example, mask 0x1C with sequence
        // 7 yields a state equal to the source except that nextAuthorSequence is 7.
        return new TimelineSyncEngineState(timelineSyncEngineState.epoch, nextAuthorSequence, lastHybridTime, published, pending);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimelineSyncEngineState)) {
            return false;
        }
        TimelineSyncEngineState timelineSyncEngineState = (TimelineSyncEngineState) obj;
        return this.epoch == timelineSyncEngineState.epoch && this.nextAuthorSequence == timelineSyncEngineState.nextAuthorSequence && this.lastHybridTime == timelineSyncEngineState.lastHybridTime && kotlin.jvm.internal.Intrinsics.areEqual(this.published, timelineSyncEngineState.published) && kotlin.jvm.internal.Intrinsics.areEqual(this.pending, timelineSyncEngineState.pending);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // published and pending are dereferenced, so both must be non-null to hash. The longs are
        // folded epoch first, then nextAuthorSequence and lastHybridTime; the map hash is added,
        // the sum is multiplied by 31, and the list hash is added.
        return this.pending.hashCode() + ((this.published.hashCode() + app.renbero.internal.DigestMixer.mixLong(this.lastHybridTime,
                app.renbero.internal.DigestMixer.mixLong(this.nextAuthorSequence, Long.hashCode(this.epoch) * 31, 31), 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        long epoch = this.epoch;
        long nextSequence = this.nextAuthorSequence;
        long hybridTime = this.lastHybridTime;
        Map map = this.published;
        List list = this.pending;
        StringBuilder sb = new StringBuilder("TimelineSyncEngineState(epoch=");
        sb.append(epoch);
        sb.append(", nextAuthorSequence=");
        sb.append(nextSequence);
        sb.append(", lastHybridTime=");
        sb.append(hybridTime);
        sb.append(", published=");
        sb.append(map);
        sb.append(", pending=");
        sb.append(list);
        sb.append(")");
        return sb.toString();
    }
}
