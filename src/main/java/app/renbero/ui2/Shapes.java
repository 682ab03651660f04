/*
 * Bundles five shapes from extra small to extra large. It provides value equality over all five, a
 * 31-based hash, and a toString that lists them in size order.
 */
package app.renbero.ui2;

import androidx.compose.ui.graphics.Shape;
import kotlin.jvm.internal.Intrinsics;

public final class Shapes {
    public final Shape extraLarge;
    public final Shape extraSmall;
    public final Shape large;
    public final Shape medium;
    public final Shape small;

    /**
     * The defaults bitmask swaps in ShapeDefaults values: bit 2 for small, 4 for medium and 8 for
     * large. For example, defaults 10 uses the default small and large but keeps the given medium.
     * extraSmall and extraLarge are always the defaults.
     */
    public Shapes(Shape small, Shape medium, Shape large, int defaults) {
        Shape extraSmallShape = ShapeDefaults.extraSmall;
        small = (defaults & 2) != 0 ? ShapeDefaults.small : small;
        medium = (defaults & 4) != 0 ? ShapeDefaults.medium : medium;
        large = (defaults & 8) != 0 ? ShapeDefaults.large : large;
        Shape extraLargeShape = ShapeDefaults.extraLarge;
        this.extraSmall = extraSmallShape;
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.extraLarge = extraLargeShape;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Shapes) {
            Shapes shapes = (Shapes) obj;
            return Intrinsics.areEqual(this.extraSmall, shapes.extraSmall) && Intrinsics.areEqual(this.small, shapes.small) && Intrinsics.areEqual(this.medium, shapes.medium) && Intrinsics.areEqual(this.large, shapes.large) && Intrinsics.areEqual(this.extraLarge, shapes.extraLarge);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // hashCode is called on each field directly, so every shape must be non-null. equals, by
        // contrast, compares with the null-tolerant Intrinsics.areEqual.
        return this.extraLarge.hashCode() + ((this.large.hashCode() + ((this.medium.hashCode() + ((this.small.hashCode() + (this.extraSmall.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Shapes(extraSmall=" + this.extraSmall + ", small=" + this.small + ", medium=" + this.medium + ", large=" + this.large + ", extraLarge=" + this.extraLarge + ")";
    }
}
