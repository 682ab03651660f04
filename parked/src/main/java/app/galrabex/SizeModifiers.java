/*
 * Both methods pass a ModifierChain to one graphics call with zero floats and true. clip supplies
 * the given ColorFilterValue, clipToBounds supplies null, and each uses its own mask constant.
 */
package app.galrabex;

import app.graphics.ColorFilterValue;
import app.ui.ModifierChain;

public abstract class SizeModifiers {
    public static final ModifierChain clip(ModifierChain m, ColorFilterValue v) {
        return androidx.compose.ui.graphics.a_2.b(m, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, v, true, 124927);
    }

    public static final ModifierChain clipToBounds(ModifierChain m) {
        return androidx.compose.ui.graphics.a_2.b(m, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, null, true, 126975);
    }
}
