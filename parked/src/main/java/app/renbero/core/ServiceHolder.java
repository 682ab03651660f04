package app.renbero.core;

import app.renbero.trust.ThemeKey;

/**
 * Holds a shared {@link ThemeKey} built from {@link ThemeSource#DEFAULT}.
 */
public abstract class ServiceHolder {
    /**
     * Built once when the class initializes and shared by every reader of this field.
     */
    public static final ThemeKey registry = new ThemeKey(ThemeSource.DEFAULT);
}
