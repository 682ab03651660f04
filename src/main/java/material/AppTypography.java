package material;

import androidx.compose.material3.TypographyKt;

/** material3's LocalTypography (and LocalColorScheme) under the names the decompiled code uses; only the members it calls. */
public final class AppTypography {
    private AppTypography() {}

    /** LocalTypography, read as Typography */
    public static final app.renbero.trust.ThemeKey local = new app.renbero.trust.ThemeKey(TypographyKt.getLocalTypography(),
            typography -> new Typography((androidx.compose.material3.Typography) typography));
    /** LocalTypography */
    public static final app.renbero.trust.ThemeKey localTypography = local;
    /** LocalTypography */
    public static final app.renbero.trust.ThemeKey LOCAL = local;
    /** LocalColorScheme, read as ColorScheme */
    public static final app.renbero.trust.ThemeKey colorSchemeLocal = AppColors.local;
}
