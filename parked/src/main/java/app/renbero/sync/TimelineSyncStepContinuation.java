/*
 * Carries TimelineSyncer.drainPendingMessages's state between calls: I$0, I$1, L$0 and L$1 persist
 * on this object, and m records the resumed value, sets the top bit of label and re-enters
 * drainPendingMessages with two nulls and itself.
 */
package app.renbero.sync;

public final class TimelineSyncStepContinuation extends z6.c_2 {
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public byte[] L$0;
    public TimelineSyncEngineState L$1;
    public final TimelineSyncer this$0;

    public TimelineSyncStepContinuation(TimelineSyncer timelineSyncer, z6.c_2 continuation) {
        super(continuation);
        this.this$0 = timelineSyncer;
    }

    @Override
    public final Object m(Object obj) throws SyncStatusException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.drainPendingMessages(null, null, this);
    }
}
