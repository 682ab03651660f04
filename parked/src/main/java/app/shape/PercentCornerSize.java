/*
 * Corner size given as a percentage, checked against [0, 100] at construction and resolved against
 * OffsetValue.minSide of the packed size, so the density is not used.
 */
package app.shape;

import checks.Requirements;
import geometry.OffsetValue;
import unit.ViewDensity;

// A CornerSize value that represents a relative size.
public final class PercentCornerSize implements CornerSize {
    public final float percent;

    public PercentCornerSize(float percent) {
        this.percent = percent;
        // Both ends are inclusive, so 0 and 100 pass; NaN also passes, because comparisons with
        // NaN are false.
        if (percent < 0f || percent > 100f) {
            Requirements.fail("The percent should be in the range of [0, 100]");
        }
    }

    @Override
    public final float resolve(long size, ViewDensity density) {
        // Example: a percent of 25 with a minSide of 200 gives 200 * 0.25 = 50.
        return OffsetValue.minSide(size) * (percent / 100f);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PercentCornerSize)) return false;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which matches
        // Float.hashCode.
        return Float.compare(percent, ((PercentCornerSize) other).percent) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(percent);
    }

    @Override
    public final String toString() {
        // For example, 50f prints "CornerSize(size = 50.0%)".
        return "CornerSize(size = " + percent + "%)";
    }
}
