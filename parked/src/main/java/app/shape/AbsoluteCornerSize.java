/*
 * Corner size given in dp; it converts to pixels through the density and ignores the shape size.
 * Equality uses DpCompare, and the hash uses the raw float.
 */
package app.shape;

import unit.DpCompare;
import unit.ViewDensity;

// A CornerSize value that represents an absolute size in dp.
public final class AbsoluteCornerSize implements CornerSize {
    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float resolve(long size, ViewDensity density) {
        // The size argument is not used; for example, an 8 dp corner resolves to density.toPx(8)
        // for any shape.
        return density.toPx(this.size);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AbsoluteCornerSize)) return false;
        return DpCompare.equal(size, ((AbsoluteCornerSize) other).size);
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(size);
    }

    @Override
    public final String toString() {
        // For example, 4f prints "CornerSize(size = 4.0.dp)".
        return "CornerSize(size = " + size + ".dp)";
    }
}
