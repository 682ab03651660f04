/*
 * Computes the last value an arithmetic progression reaches when it steps from start toward end,
 * for a positive or negative step.
 */
package app.galrabex;

public abstract class RangeUtil {
    // Returns the last element reached when stepping from start towards end.
    public static final int alignToStep(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                // Java's % keeps the sign of the dividend, so each remainder is lifted into
                // 0..step-1. For example, start 1, end 10, step 4 gives endMod 2, startMod 1, diff
                // 1 and result 9, from the steps 1, 5, 9.
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int diff = (endMod - startMod) % step;
                return end - (diff < 0 ? diff + step : diff);
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // Mirror case: start 10, end 1, step -4 gives startMod 2, endMod 1, diff 1 and result
            // 2, from the steps 10, 6, 2.
            if (start > end) {
                int absStep = -step;
                int startMod = start % absStep;
                if (startMod < 0) {
                    startMod += absStep;
                }
                int endMod = end % absStep;
                if (endMod < 0) {
                    endMod += absStep;
                }
                int diff = (startMod - endMod) % absStep;
                return (diff < 0 ? diff + absStep : diff) + end;
            }
        }
        // When start does not lie before end in the step's direction, end is returned unchanged.
        return end;
    }
}
