/*
 * Exposes TouchTokens.minTouchSize as a static float constant.
 */
package app.renbero.ui2;

import app.tokens.TouchTokens;

public abstract class TouchDefaults {
    public static final float minTouchSize = TouchTokens.minTouchSize;
}
