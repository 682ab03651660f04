package B0;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

/** material3's IconKt under the name the decompiled code uses; only the member it calls. */
public final class R0_2 {
    private R0_2() {}

    /** Icon(imageVector, contentDescription, modifier, tint), with Icon's bits of defaults (4 modifier, 8 tint) */
    public static void a(d1.e_2 imageVector, String contentDescription, Modifier modifier, long tint, Composer composer, int changed,
            int defaults) {
        // Only the ImageVector inside imageVector is passed. The bits go through as they are,
        // since icon also reads masks 4 and 8, and changed is 0.
        MaterialCalls.icon(imageVector.vector, contentDescription, modifier, tint, defaults, app.renbero.trust.Composer.running(composer), 0);
    }
}
