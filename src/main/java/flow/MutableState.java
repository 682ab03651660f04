package flow;

import kotlinx.coroutines.flow.MutableStateFlow;

/** kotlinx's StateFlowImpl (a MutableStateFlow) under the name the decompiled code uses: W6.G_2 under its readable member names. */
public final class MutableState extends W6.G_2 {
    MutableState(MutableStateFlow flow) {
        super(flow);
    }

    /** updateState(expected, new): sets the value when expected is null, else compareAndSet */
    public boolean updateState(Object expected, Object value) {
        return i(expected, value);
    }
}
