package app.tokens;

/** Material3's touch-target token under the name the decompiled code uses (material3 1.3.1 keeps it internal). */
public final class TouchTokens {
    /**
     * A plain float in dp units, not a Dp value.
     */
    private TouchTokens() {}

    /** MinimumInteractiveComponentSize: the 48 dp minimum touch target, in dp */
    public static final float minTouchSize = 48f;
}
