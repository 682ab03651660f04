/*
 * Immutable value holding one RTP sample: a microsecond timestamp, a counters map and optional
 * lost and jitter figures.
 */
package app.call.mailbox;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class CallRtpSample {

    public final double timestampUs;
    /**
     * Declared as Object, but the constructor only accepts a Map. equals and hashCode rely on it
     * being non-null.
     */
    public final Object counters;

    public final Long lost;
    public final Integer jitterMs;

    public CallRtpSample(double timestampUs, Map counters, Long lost, Integer jitterMs) {
        this.timestampUs = timestampUs;
        this.counters = counters;
        this.lost = lost;
        this.jitterMs = jitterMs;
    }

    @Override
    public final boolean equals(Object other) {
        // Double.compare treats two NaN timestamps as equal and 0.0 and -0.0 as different, which
        // keeps equals consistent with Double.hashCode.
        return this == other || ((other instanceof CallRtpSample) && Double.compare(this.timestampUs, ((CallRtpSample) other).timestampUs) == 0 && this.counters.equals(((CallRtpSample) other).counters) && Intrinsics.areEqual(this.lost, ((CallRtpSample) other).lost) && Intrinsics.areEqual(this.jitterMs, ((CallRtpSample) other).jitterMs));
    }

    @Override
    public final int hashCode() {
        int iHashCode = (this.counters.hashCode() + (Double.hashCode(this.timestampUs) * 31)) * 31;
        Long lost = this.lost;
        // A null lost or jitterMs adds 0, so a missing value hashes differently from most present
        // values.
        return ((iHashCode + (lost == null ? 0 : lost.hashCode())) * 31) + (this.jitterMs != null ? this.jitterMs.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Sample(timestampUs=" + this.timestampUs + ", counters=" + this.counters + ", lost=" + this.lost + ", jitterMs=" + this.jitterMs + ")";
    }
}
