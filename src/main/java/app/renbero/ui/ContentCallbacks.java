package app.renbero.ui;

import app.renbero.trust.CounterState;

/** The later chat screen's file-level functions (its Kt class) under the name its callers use; only the members they call. */
public final class ContentCallbacks {
    private ContentCallbacks() {}

    /** The setter of an Int state delegated with `by`: writes the state's value. */
    public static void setSelectedIndex(CounterState state, int value) {
        state.setIntValue(value);
    }
}
