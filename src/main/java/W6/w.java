package W6;

import kotlinx.coroutines.flow.StateFlowKt;

/** kotlinx's StateFlowKt under the name the decompiled code uses; only the members it calls. */
public final class w {
    private w() {}

    /** MutableStateFlow(value) */
    public static G_2 b(Object value) {
        return new G_2(StateFlowKt.MutableStateFlow(value));
    }
}
