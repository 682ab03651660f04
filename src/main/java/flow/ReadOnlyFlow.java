package flow;

import java.util.List;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

/** kotlinx's ReadonlyStateFlow (asStateFlow() of a MutableStateFlow) under the name the decompiled code uses. */
public final class ReadOnlyFlow implements StateFlow {
    private final StateFlow flow;

    public ReadOnlyFlow(MutableState source) {
        this.flow = kotlinx.coroutines.flow.FlowKt.asStateFlow(source.flow);
    }

    public Object getValue() {
        return flow.getValue();
    }

    public List getReplayCache() {
        return flow.getReplayCache();
    }

    public Object collect(FlowCollector collector, Continuation continuation) {
        return flow.collect(collector, continuation);
    }
}
