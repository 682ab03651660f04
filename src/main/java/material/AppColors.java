package material;

import androidx.compose.material3.ColorSchemeKt;

/** material3's LocalColorScheme under the name the decompiled code uses; only the members it calls. */
public final class AppColors {
    private AppColors() {}

    /** LocalColorScheme, read as ColorScheme */
    public static final app.renbero.trust.ThemeKey local = new app.renbero.trust.ThemeKey(ColorSchemeKt.getLocalColorScheme(),
            scheme -> new ColorScheme((androidx.compose.material3.ColorScheme) scheme));
    /** LocalColorScheme */
    public static final app.renbero.trust.ThemeKey localColorScheme = local;
}
