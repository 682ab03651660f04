package O5;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.Shape;

/** Compose's ClipKt under the name the decompiled code uses; only the member it calls. */
public final class T6_2 {
    private T6_2() {}

    /** clip(shape) */
    public static Q0.r_2 a(Modifier modifier, Shape shape) {
        return new Q0.r_2(ClipKt.clip(modifier, shape));
    }
}
