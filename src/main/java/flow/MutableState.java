package flow;

import kotlinx.coroutines.flow.MutableStateFlow;

/** kotlinx's StateFlowImpl (a MutableStateFlow) under the name the decompiled code uses; only the members it calls. */
public final class MutableState {
    final MutableStateFlow flow;

    MutableState(MutableStateFlow flow) {
        this.flow = flow;
    }

    /** value */
    public Object getValue() {
        return flow.getValue();
    }

    /** updateState(expected, new): sets the value when expected is null, else compareAndSet */
    public boolean updateState(Object expected, Object value) {
        if (expected == null) {
            flow.setValue(value);
            return true;
        }
        return flow.compareAndSet(expected, value);
    }
}
