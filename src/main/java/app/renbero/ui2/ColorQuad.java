/*
 * Holds four packed color values, compares them field by field through ColorValues.equal, and
 * builds its hash from all four.
 */
package app.renbero.ui2;

import app.graphics.ColorValues;

public final class ColorQuad {
    public final long background;
    public final long primary;
    public final long secondary;
    public final long tertiary;

    /**
     * Arguments come in primary, secondary, tertiary, background order, which differs from the
     * field order.
     */
    public ColorQuad(long primary, long secondary, long tertiary, long background) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.background = background;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ColorQuad)) {
            return false;
        }
        ColorQuad colorQuad = (ColorQuad) obj;
        // A difference in any of the four under ColorValues.equal makes the quads unequal. Null or
        // a non-ColorQuad has already returned false.
        if (!ColorValues.equal(this.primary, colorQuad.primary) || !ColorValues.equal(this.secondary, colorQuad.secondary) || !ColorValues.equal(this.tertiary, colorQuad.tertiary) || !ColorValues.equal(this.background, colorQuad.background)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int stable = ColorValues.stable;
        return Long.hashCode(this.background) + com.google.crypto.tink.shaded.protobuf.a_2.e(this.tertiary, com.google.crypto.tink.shaded.protobuf.a_2.e(this.secondary, Long.hashCode(this.primary) * 31, 31), 31);
    }
}
