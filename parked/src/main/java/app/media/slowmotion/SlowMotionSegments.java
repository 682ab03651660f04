/*
 * Holds an ordered list of SlowMotionSegment entries as media metadata and rejects a list whose
 * spans overlap. Equality, hash and text all come from the list itself.
 */
package app.media.slowmotion;

import app.renbero.internal.LongPreconditions;

import metadata.MediaMetadata;

import java.util.ArrayList;

public final class SlowMotionSegments implements MediaMetadata {
    /**
     * This is the list passed to the constructor, not a copy, so later changes to that list are
     * never checked for overlap.
     */
    public final ArrayList segments;

    public SlowMotionSegments(ArrayList arrayList) {
        this.segments = arrayList;
        // Segments must not overlap: each one starts at or after the previous one's end.
        boolean overlapping = false;
        // Spans that touch pass: [0,100] then [100,200] passes because 100 < 100 is false, while
        // [0,100] then [50,150] fails because 50 < 100. An empty list skips the scan and passes.
        // Each accepted segment must start at or after the previous end, so the list must also be
        // in start order: [100,200] then [0,50] fails because 0 < 200.
        if (!arrayList.isEmpty()) {
            long previousEndTimeMs = ((SlowMotionSegment) arrayList.get(0)).endTimeMs;
            for (int i = 1; i < arrayList.size(); i++) {
                if (((SlowMotionSegment) arrayList.get(i)).startTimeMs < previousEndTimeMs) {
                    overlapping = true;
                    break;
                }
                previousEndTimeMs = ((SlowMotionSegment) arrayList.get(i)).endTimeMs;
            }
        }
        // The result goes to LongPreconditions.checkArgument only after the whole scan, when the
        // list is already stored.
        LongPreconditions.checkArgument(!overlapping);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SlowMotionSegments.class != obj.getClass()) {
            return false;
        }
        return this.segments.equals(((SlowMotionSegments) obj).segments);
    }

    public final int hashCode() {
        return this.segments.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SlowMotion: segments=");
        stringBuilder.append(this.segments);
        return stringBuilder.toString();
    }
}
