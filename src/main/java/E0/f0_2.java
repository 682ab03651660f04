package E0;

/** Compose's MutableIntState (the snapshot int state mutableIntStateOf makes) under the name the decompiled code uses. */
public class f0_2 extends androidx.compose.runtime.SnapshotMutableIntStateImpl {
    public f0_2(int value) {
        // Starts at value. Writes through h go through the snapshot system, so composables that
        // read g recompose.
        super(value);
    }

    /** getIntValue */
    public final int g() {
        return getIntValue();
    }

    /** setIntValue */
    public final void h(int value) {
        setIntValue(value);
    }
}
