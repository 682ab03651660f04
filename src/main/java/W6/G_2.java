package W6;

import kotlinx.coroutines.flow.MutableStateFlow;

/** kotlinx's StateFlowImpl (a MutableStateFlow) under the name the decompiled code uses; only the members it calls. */
public class G_2 {
    final MutableStateFlow flow;

    protected G_2(MutableStateFlow flow) {
        this.flow = flow;
    }

    /** value */
    public Object getValue() {
        return flow.getValue();
    }

    /** setValue(value) */
    public void h(Object value) {
        flow.setValue(value);
    }

    /** updateState(expected, new): sets the value when expected is null, else compareAndSet */
    public boolean i(Object expected, Object value) {
        if (expected == null) {
            flow.setValue(value);
            return true;
        }
        return flow.compareAndSet(expected, value);
    }
}
