package W6;

import java.util.List;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

/** kotlinx's ReadonlyStateFlow (asStateFlow() of a MutableStateFlow) under the name the decompiled code uses. */
public class r_2 implements StateFlow {
    private final StateFlow flow;

    public r_2(G_2 source) {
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
