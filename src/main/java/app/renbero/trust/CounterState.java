package app.renbero.trust;

/** Compose's MutableIntState under the name the decompiled code uses; only the members it calls. */
public interface CounterState extends androidx.compose.runtime.MutableIntState {
    /** getIntValue */
    default int getCount() {
        // getCount, get and count all read the same int, with no check or default added.
        return getIntValue();
    }

    /** getIntValue */
    default int get() {
        return getIntValue();
    }

    /** getIntValue */
    default int count() {
        return getIntValue();
    }

    /** setIntValue */
    default void setCount(int value) {
        // Writes straight through, with no range check.
        setIntValue(value);
    }
}
