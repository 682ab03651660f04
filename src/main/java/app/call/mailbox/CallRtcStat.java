/*
 * Immutable value holding one statistics record: an id, a type, a map of values and an optional
 * timestamp, compared by value.
 */
package app.call.mailbox;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final /* data */ class CallRtcStat {

    public final String id;

    public final String type;
    public final Map values;

    public final Double timestamp;

    public CallRtcStat(String id, String type, Map values, Double timestamp) {
        this.id = id;
        this.type = type;
        this.values = values;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallRtcStat)) {
            return false;
        }
        CallRtcStat stat = (CallRtcStat) other;
        // Null-safe comparison of all four fields. Two records are equal only when id, type,
        // values and timestamp all match.
        if (!Intrinsics.areEqual(this.id, stat.id) || !Intrinsics.areEqual(this.type, stat.type) || !Intrinsics.areEqual(this.values, stat.values) || !Intrinsics.areEqual(this.timestamp, stat.timestamp)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the multiplier 31, in the same order as equals. id, type and
        // values must be non-null here. A null timestamp adds 0.
        int iHashCode = (this.values.hashCode() + (this.id.hashCode() * 31 + this.type.hashCode()) * 31) * 31;
        Double timestamp = this.timestamp;
        return iHashCode + (timestamp == null ? 0 : timestamp.hashCode());
    }

    @Override
    public final String toString() {
        // The timestamp is printed under the label timestampUs.
        return "CallRtcStat(id=" + this.id + ", type=" + this.type + ", values=" + this.values + ", timestampUs=" + this.timestamp + ")";
    }
}
