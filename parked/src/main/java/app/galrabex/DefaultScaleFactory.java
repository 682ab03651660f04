package app.galrabex;

import app.layout.ScaleFactor;

public abstract class DefaultScaleFactory {
    /**
     * Returns a ScaleFactor with both values set to 1.
     */
    public static ScaleFactor defaultScale() {
        // Returns a new instance on every call, not a shared constant.
        return new ScaleFactor(1.0f, 1.0f);
    }
}
