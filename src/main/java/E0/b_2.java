package E0;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** Compose's Updater, RecomposeScopeImplKt and EffectsKt under the name the decompiled code uses; only the members it calls. */
public final class b_2 {
    private b_2() {}

    /** Updater.set(value, block): applies the setter to the node when inserting or when the value changed */
    public static void x(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        // Values are compared with areEqual, so an equal value, null included, skips the setter.
        // The new value is remembered before apply, so the next call compares against it.
        if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, setter);
        }
    }

    /** updateChangedFlags */
    public static int A(int flags) {
        return androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags);
    }

    /** LaunchedEffect(key1, block) */
    public static void e(androidx.compose.runtime.Composer composer, H6.e_2 block, Object key1) {
        // The effect restarts when key1 changes; changed is 0.
        androidx.compose.runtime.EffectsKt.LaunchedEffect(key1, block, app.renbero.trust.Composer.running(composer), 0);
    }

    /** DisposableEffect(key1, key2, effect) */
    public static void d(Object key1, Object key2, H6.c_2 effect, androidx.compose.runtime.Composer composer) {
        // A change to either key disposes the effect and runs it again.
        androidx.compose.runtime.EffectsKt.DisposableEffect(key1, key2, effect, app.renbero.trust.Composer.running(composer), 0);
    }
}
