package app.tokens;

import androidx.compose.material3.ShapeDefaults;
import androidx.compose.ui.graphics.Shape;

/** Material3's shape tokens under the name the decompiled code uses: the corner shapes, as material3's ShapeDefaults gives them. */
public final class ShapeTokens {
    /**
     * Constants only. Each shape is read from ShapeDefaults once, when this class loads, and is
     * then shared by every caller.
     */
    private ShapeTokens() {}

    /** ShapeTokens.CornerExtraSmall */
    public static final Shape cornerExtraSmall = ShapeDefaults.INSTANCE.getExtraSmall();
    /** ShapeTokens.CornerSmall */
    public static final Shape cornerSmall = ShapeDefaults.INSTANCE.getSmall();
    /** ShapeTokens.CornerMedium */
    public static final Shape cornerMedium = ShapeDefaults.INSTANCE.getMedium();
    /** ShapeTokens.CornerLarge */
    public static final Shape cornerLarge = ShapeDefaults.INSTANCE.getLarge();
    /** ShapeTokens.CornerExtraLarge */
    public static final Shape cornerExtraLarge = ShapeDefaults.INSTANCE.getExtraLarge();
}
