package E0;

/** Compose's MutableIntState under the name the decompiled code uses; only the members it calls. */
public interface f0_2 extends androidx.compose.runtime.MutableIntState {
    /** getIntValue */
    default int g() {
        return getIntValue();
    }

    /** setIntValue */
    default void h(int value) {
        setIntValue(value);
    }
}
