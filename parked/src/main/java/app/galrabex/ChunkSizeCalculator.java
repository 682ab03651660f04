package app.galrabex;

import app.errors.UnreachableError;
import app.layout.SizeLimits;

/**
 * Packs clamped size ranges. One pair of values is limited to 262142; the other pair is
 * limited to 262142, 65534, 32766 or 8190, the smaller the larger the first pair's bound is.
 */
public abstract class ChunkSizeCalculator {

    /**
     * Clamps the third and fourth values to 262142 and the first two to a limit chosen
     * from the fourth value, or from the third when the fourth is Integer.MAX_VALUE.
     * Integer.MAX_VALUE in the second or fourth value is kept as is.
     */
    public static long clampedSpanXY(int outerMin, int outerMax, int unknownMin, int unknownMax) {
        int min = Math.min(unknownMin, 262142);
        int max = unknownMax == Integer.MAX_VALUE
            ? Integer.MAX_VALUE
            : Math.min(unknownMax, 262142);
        // The limit is chosen from the upper bound, or from the lower bound when the upper is
        // unbounded.
        int outerClamp = max == Integer.MAX_VALUE ? min : max;
        int clampSize;
        // Higher bounds get a smaller limit. For example, outerClamp 10000 gives 65534, so an
        // outerMin of 100000 packs as 65534.
        if (outerClamp < 8191) {
            clampSize = 262142;
        } else if (outerClamp < 32767) {
            clampSize = 65534;
        } else if (outerClamp < 65535) {
            clampSize = 32766;
        } else if (outerClamp < 262143) {
            clampSize = 8190;
        } else {
            SizeLimits.rejectSize(outerClamp);
            throw new UnreachableError(0);
        }
        // Integer.MAX_VALUE marks an unbounded maximum and is passed through instead of being
        // clamped.
        long clampedSpan = SizeLimits.pack(
            Math.min(clampSize, outerMin),
            outerMax == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.min(clampSize, outerMax),
            min,
            max
        );
        return clampedSpan;
    }

    /**
     * Same as clampedSpanXY with the roles of the pairs swapped: the first two values are
     * clamped to 262142 and the last two to the limit chosen from them.
     */
    public static long clampedSpanYX(int innerMax, int innerMin, int unknownMax, int unknownMin) {
        int min = Math.min(innerMax, 262142);
        int max = innerMin == Integer.MAX_VALUE
            ? Integer.MAX_VALUE
            : Math.min(innerMin, 262142);
        // Same limit selection as clampedSpanXY, but taken from the first pair here.
        int outerClamp = max == Integer.MAX_VALUE ? min : max;
        int clampSize;
        if (outerClamp < 8191) {
            clampSize = 262142;
        } else if (outerClamp < 32767) {
            clampSize = 65534;
        } else if (outerClamp < 65535) {
            clampSize = 32766;
        } else if (outerClamp < 262143) {
            clampSize = 8190;
        } else {
            SizeLimits.rejectSize(outerClamp);
            throw new UnreachableError(0);
        }
        // The pack order is still first pair, then second pair. Only which pair is clamped, and by
        // what limit, changes.
        long clampedSpan = SizeLimits.pack(
            min,
            max,
            Math.min(clampSize, unknownMax),
            unknownMin == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.min(clampSize, unknownMin)
        );
        return clampedSpan;
    }
}
