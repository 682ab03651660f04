package material;

import text.TextStyle;

/** material3's Typography under the name the decompiled code uses: the styles it reads (k and l by their place in Typography). */
public final class Typography {
    /** titleLarge */
    public final TextStyle titleLarge;
    /** titleMedium */
    public final TextStyle titleMedium;
    /** titleSmall */
    public final TextStyle titleSmall;
    /** bodyMedium */
    public final TextStyle k;
    /** bodySmall */
    public final TextStyle bodySmall;
    /** bodySmall */
    public final TextStyle l;
    /** labelMedium */
    public final TextStyle labelMedium;
    /** labelSmall */
    public final TextStyle labelSmall;

    /**
     * Each style is read once here, and no field is reassigned afterwards.
     */
    public Typography(androidx.compose.material3.Typography typography) {
        titleLarge = new TextStyle(typography.getTitleLarge());
        titleMedium = new TextStyle(typography.getTitleMedium());
        titleSmall = new TextStyle(typography.getTitleSmall());
        k = new TextStyle(typography.getBodyMedium());
        bodySmall = new TextStyle(typography.getBodySmall());
        // l is the same object as bodySmall, not a second wrapper, so l == bodySmall holds by
        // reference.
        l = bodySmall;
        labelMedium = new TextStyle(typography.getLabelMedium());
        labelSmall = new TextStyle(typography.getLabelSmall());
    }
}
