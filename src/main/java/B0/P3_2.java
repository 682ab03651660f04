package B0;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

/** material3's SurfaceKt under the name the decompiled code uses; only the member it calls. */
public final class P3_2 {
    private P3_2() {}

    /**
     * Surface(modifier, shape, color, contentColor, tonalElevation, shadowElevation, content), with Surface's
     * bits of defaults
     */
    public static void a(Modifier modifier, Shape shape, long color, long contentColor, float tonalElevation, float shadowElevation,
            Object content, Composer composer, int changed, int defaults) {
        // The caller's changed flags are dropped and 0 is passed, so Surface compares every
        // argument itself. The defaults go on unchanged, since surface reads the same places.
        MaterialCalls.surface(modifier, shape, color, contentColor, tonalElevation, shadowElevation, content, defaults,
                app.renbero.trust.Composer.running(composer), 0);
    }
}
