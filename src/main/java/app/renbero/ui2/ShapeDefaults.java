/*
 * Republishes the five ShapeTokens corner shapes, extra small through extra large, as static
 * fields assigned once in the static initializer.
 */
package app.renbero.ui2;

import androidx.compose.ui.graphics.Shape;
import app.tokens.ShapeTokens;

public abstract class ShapeDefaults {
    public static final Shape extraLarge;
    public static final Shape extraSmall;
    public static final Shape large;
    public static final Shape medium;
    public static final Shape small;

    static {
        extraSmall = ShapeTokens.cornerExtraSmall;
        small = ShapeTokens.cornerSmall;
        medium = ShapeTokens.cornerMedium;
        large = ShapeTokens.cornerLarge;
        extraLarge = ShapeTokens.cornerExtraLarge;
    }
}
