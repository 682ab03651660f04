/*
 * Carries TimelineSyncer.syncTimeline's state between calls: L$0 through L$3, J$0 and J$1 are
 * fields on this object, so values placed there persist, and m stores the resumed value, sets
 * label's top bit and calls syncTimeline with this object.
 */
package app.renbero.sync;

import java.util.ArrayList;
import java.util.List;

public final class TimelineSyncPollContinuation extends z6.c_2 {
    public byte[] L$0;
    public I6.x_2 L$1;
    public List L$2;
    public ArrayList L$3;
    public long J$0;
    public long J$1;
    public int label;
    public Object result;
    public final TimelineSyncer this$0;

    public TimelineSyncPollContinuation(TimelineSyncer timelineSyncer, z6.c_2 continuation) {
        super(continuation);
        this.this$0 = timelineSyncer;
    }

    @Override
    public final Object m(Object obj) throws SyncStatusException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.syncTimeline(this);
    }
}
