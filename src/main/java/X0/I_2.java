package X0;

/** Compose's SolidColor under the name the decompiled code uses: graphics.SolidBrush (the same brush under the other name). */
public final class I_2 extends graphics.SolidBrush {
    public I_2(long color) {
        super(color);
    }
}
