package material;

import androidx.compose.material3.TypographyKt;

/** material3's LocalTypography (and LocalColorScheme) under the names the decompiled code uses; only the members it calls. */
public final class AppTypography {
    private AppTypography() {}

    /** LocalTypography, read as Typography */
    public static final E0.W0_2 local = new E0.W0_2(TypographyKt.getLocalTypography(),
            typography -> new Typography((androidx.compose.material3.Typography) typography));
    /** LocalTypography */
    public static final E0.W0_2 localTypography = local;
    /** LocalTypography */
    public static final E0.W0_2 LOCAL = local;
    /** LocalColorScheme, read as ColorScheme */
    public static final E0.W0_2 colorSchemeLocal = AppColors.local;
}
