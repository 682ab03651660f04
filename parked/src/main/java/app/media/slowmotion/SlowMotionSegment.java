/*
 * Immutable value for one time span of a clip, from startTimeMs to endTimeMs, played at a speed
 * set by speedDivisor. Equality, hashing and text are built from all three fields.
 * SlowMotionSegments uses startTimeMs and endTimeMs to check a list of these for overlap.
 */
package app.media.slowmotion;

import app.renbero.internal.LongPreconditions;

import util.CreateAnswerContinuation;

import java.util.Locale;
import java.util.Objects;

public final class SlowMotionSegment {
    public final long endTimeMs;
    public final int speedDivisor;
    public final long startTimeMs;

    /**
     * Passes startTimeMs < endTimeMs to LongPreconditions.checkArgument, so an empty span such as
     * 500 to 500 or a reversed one fails that check. speedDivisor is stored with no range check.
     */
    public SlowMotionSegment(long startTimeMs, int speedDivisor, long endTimeMs) {
        LongPreconditions.checkArgument(startTimeMs < endTimeMs);
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.speedDivisor = speedDivisor;
    }

    /**
     * Equal only to an object of exactly this class with the same start, end and divisor, so a
     * different class with the same fields never matches.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SlowMotionSegment.class != obj.getClass()) {
            return false;
        }
        SlowMotionSegment slowMotionSegment = (SlowMotionSegment) obj;
        if (this.startTimeMs == slowMotionSegment.startTimeMs && this.endTimeMs == slowMotionSegment.endTimeMs && this.speedDivisor == slowMotionSegment.speedDivisor) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(new Object[]{Long.valueOf(this.startTimeMs), Long.valueOf(this.endTimeMs), Integer.valueOf(this.speedDivisor)});
    }

    /**
     * Gives text such as "Segment: startTimeMs=0, endTimeMs=1000, speedDivisor=4".
     */
    public final String toString() {
        String str = CreateAnswerContinuation.description;
        Locale locale = Locale.US;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Segment: startTimeMs=");
        stringBuilder.append(this.startTimeMs);
        stringBuilder.append(", endTimeMs=");
        stringBuilder.append(this.endTimeMs);
        stringBuilder.append(", speedDivisor=");
        stringBuilder.append(this.speedDivisor);
        return stringBuilder.toString();
    }
}
