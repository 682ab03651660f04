package androidx.compose.ui.viewinterop;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

/** Not part of Compose: Compose's AndroidView_androidKt under the name the decompiled code uses; only the member it calls. */
public final class a_2 {
    private a_2() {}

    /** AndroidView(factory, modifier, update), with its bits of defaults (2 modifier, 4 update) */
    public static void b(H6.c_2 factory, Modifier modifier, H6.c_2 update, Composer composer, int changed, int defaults) {
        AndroidView_androidKt.AndroidView(factory, modifier == null ? Modifier.Companion : modifier, update,
                app.renbero.trust.Composer.running(composer), changed, defaults);
    }
}
