/*
 * Collects path drawing commands into one list in call order: each method appends a command object
 * built from its coordinates, absolute or relative. writeByte and writeLong append Byte values to
 * the same list, so it can hold both kinds.
 */
package app.circle;

import path.Close;
import path.CurveTo;
import path.HorizontalTo;
import path.LineTo;
import path.MoveTo;
import path.QuadTo;
import path.RelativeCurveTo;
import path.RelativeHorizontalTo;
import path.RelativeMoveTo;
import path.RelativeQuadTo;
import path.RelativeVerticalTo;
import path.VerticalTo;

import java.util.ArrayList;

public final class PathCommandWriter {
    public final ArrayList commands;

    public PathCommandWriter(int variant) {
        // Variant 1 preallocates room for 32 entries; any other value uses ArrayList's default
        // capacity. The contents are the same either way.
        switch (variant) {
            case 1:
                this.commands = new ArrayList(32);
                break;
            default:
                this.commands = new ArrayList();
                break;
        }
    }

    public final void close() {
        // Close takes no coordinates, so the one INSTANCE is appended each time.
        this.commands.add(Close.INSTANCE);
    }

    public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.commands.add(new CurveTo(x1, y1, x2, y2, x3, y3));
    }

    public final void relativeCurveTo(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {
        this.commands.add(new RelativeCurveTo(dx1, dy1, dx2, dy2, dx3, dy3));
    }

    public final void horizontalTo(float x) {
        this.commands.add(new HorizontalTo(x));
    }

    public final void relativeHorizontalTo(float dx) {
        this.commands.add(new RelativeHorizontalTo(dx));
    }

    public final void lineTo(float x, float y) {
        this.commands.add(new LineTo(x, y));
    }

    public final void moveTo(float x, float y) {
        this.commands.add(new MoveTo(x, y));
    }

    public final void relativeMoveTo(float dx, float dy) {
        this.commands.add(new RelativeMoveTo(dx, dy));
    }

    public final void quadTo(float x1, float y1, float x2, float y2) {
        this.commands.add(new QuadTo(x1, y1, x2, y2));
    }

    public final void relativeQuadTo(float dx1, float dy1, float dx2, float dy2) {
        this.commands.add(new RelativeQuadTo(dx1, dy1, dx2, dy2));
    }

    public final void verticalTo(float y) {
        this.commands.add(new VerticalTo(y));
    }

    public final void relativeVerticalTo(float dy) {
        this.commands.add(new RelativeVerticalTo(dy));
    }

    public final void writeByte(int value) {
        // Accepts 0 to 255 only; 255 is stored as byte -1 by the cast, and -1 or 256 throw.
        if (value < 0 || value >= 256) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.commands.add(Byte.valueOf((byte) value));
    }

    /**
     * Writes eight bytes, most significant first: for 258 that is 0,0,0,0,0,0,1,2. Negative values
     * throw before anything is appended.
     */
    public final void writeLong(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        for (int i = 0; i < 8; i++) {
            // Shifts of 56, 48 and so on down to 0 pick each byte, and masking with 255 keeps it
            // within writeByte's range.
            writeByte((int) ((value >>> ((7 - i) * 8)) & 255));
        }
    }
}
