package X0;

import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.RectangleShapeKt;

/** Compose's ColorKt and RectangleShapeKt under the name the decompiled code uses; only the members it calls. */
public final class D_2 {
    private D_2() {}

    /** RectangleShape */
    public static final I1.l_2 a = new I1.l_2(RectangleShapeKt.getRectangleShape());

    /** Color(color: Int), packed */
    public static long c(int color) {
        return ColorKt.Color(color);
    }

    /** Color(color: Long), packed */
    public static long d(long color) {
        return ColorKt.Color(color);
    }
}
