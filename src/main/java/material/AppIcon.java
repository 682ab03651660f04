package material;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

/** material3's Icon under the name the decompiled code uses; only the forms called. */
public final class AppIcon {
    private AppIcon() {}

    /** Icon(imageVector, contentDescription, modifier, tint), with its bits of defaults (4 modifier, 8 tint) */
    public static void show(ImageVector imageVector, String contentDescription, Modifier modifier, long tint, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.icon(imageVector, contentDescription, modifier, tint, defaults, composer, 0);
    }

    /** Icon(imageVector, contentDescription, modifier, tint) for the vector a wrapper ImageVector stands for */
    public static void icon(app.core.wrapper.ImageVector imageVector, String contentDescription, Modifier modifier, long tint,
            Composer composer, int changed, int defaults) {
        show(imageVector.vector, contentDescription, modifier, tint, composer, changed, defaults);
    }
}
