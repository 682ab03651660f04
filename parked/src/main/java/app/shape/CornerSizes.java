/*
 * Builds CornerShape values: a shared default with 50 percent on every corner, and helpers that
 * make absolute dp corners passed in top-left, top-right, bottom-right, bottom-left order.
 */
package app.shape;

// Factory functions for corner shapes.
public abstract class CornerSizes {

    public static final CornerShape DEFAULT_CORNERS;

    static {
        // One instance is shared by all four corners; each corner resolves to half of
        // OffsetValue.minSide of the shape size.
        PercentCornerSize size = new PercentCornerSize(50f);
        DEFAULT_CORNERS = new CornerShape(size, size, size, size);
    }

    public static final CornerShape cornersOf(float tl, float tr, float br, float bl) {
        return new CornerShape(
                new AbsoluteCornerSize(tl),
                new AbsoluteCornerSize(tr),
                new AbsoluteCornerSize(br),
                new AbsoluteCornerSize(bl)
        );
    }

    public static final CornerShape allCorners(float size) {
        // One instance is reused for all four corners, since the value never changes.
        AbsoluteCornerSize absoluteSize = new AbsoluteCornerSize(size);
        return new CornerShape(absoluteSize, absoluteSize, absoluteSize, absoluteSize);
    }
}
