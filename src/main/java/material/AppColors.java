package material;

import androidx.compose.material3.ColorSchemeKt;

/** material3's LocalColorScheme under the name the decompiled code uses; only the members it calls. */
public final class AppColors {
    private AppColors() {}

    /** LocalColorScheme, read as ColorScheme */
    public static final E0.W0_2 local = new E0.W0_2(ColorSchemeKt.getLocalColorScheme(),
            scheme -> new ColorScheme((androidx.compose.material3.ColorScheme) scheme));
    /** LocalColorScheme */
    public static final E0.W0_2 localColorScheme = local;
}
