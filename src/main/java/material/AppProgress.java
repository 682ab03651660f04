package material;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

/**
 * material3's CircularProgressIndicator (the indeterminate one) under the name the decompiled code
 * uses; only the form called: (modifier, color, strokeWidth, trackColor, strokeCap) with its bits of
 * defaults, as B0.MaterialCalls.circularProgress.
 */
public final class AppProgress {
    private AppProgress() {}

    /** CircularProgressIndicator */
    public static void circular(Modifier modifier, long color, float strokeWidth, long trackColor, int strokeCap, Composer composer, int changed, int defaults) {
        B0.MaterialCalls.circularProgress(modifier, color, strokeWidth, trackColor, strokeCap, defaults, composer, 0);
    }
}
