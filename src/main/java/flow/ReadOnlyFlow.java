package flow;

/** kotlinx's ReadonlyStateFlow (asStateFlow() of a MutableStateFlow) under the name the decompiled code uses: W6.r_2. */
public final class ReadOnlyFlow extends W6.r_2 {
    public ReadOnlyFlow(MutableState source) {
        super(source);
    }
}
