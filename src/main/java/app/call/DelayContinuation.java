/*
 * Continuation for CallAudioManager.startCall: m stores the incoming result, sets the sign bit of
 * label, and re-enters startCall passing 0L, null and itself as the continuation.
 */
package app.call;

public final class DelayContinuation extends z6.c_2 {

    public final CallAudioManager owner;
    public Object result;
    public int label;
    public AndroidCallPresentation pendingValue;
    public long delay;

    public DelayContinuation(CallAudioManager owner, z6.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.startCall(0L, null, this);
    }
}
