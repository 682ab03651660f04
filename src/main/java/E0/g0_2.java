package E0;

/** Compose's MutableLongState under the name the decompiled code uses; only the members it calls. */
public interface g0_2 extends androidx.compose.runtime.MutableLongState {
    /** getLongValue */
    default long g() {
        return getLongValue();
    }

    /** setLongValue */
    default void h(long value) {
        setLongValue(value);
    }
}
