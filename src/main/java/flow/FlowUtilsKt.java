package flow;

import kotlinx.coroutines.flow.StateFlowKt;

/** kotlinx's StateFlowKt under the name the decompiled code uses; only the members it calls. */
public final class FlowUtilsKt {
    private FlowUtilsKt() {}

    /** MutableStateFlow(value) */
    public static MutableState create(Object value) {
        return new MutableState(StateFlowKt.MutableStateFlow(value));
    }
}
