/*
 * State for a suspended GuardedSignalingSession.prepare call; m stores the resumed value, sets
 * labelBits' top bit and calls prepare again with itself.
 */
package app.signaling;

public final class FlowContinuation extends z6.c_2 {
    public final GuardedSignalingSession owner;
    public GuardedSignalingSession session;

    public Object result;

    public int labelBits;

    public FlowContinuation(GuardedSignalingSession owner, z6.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return owner.prepare(null, this);
    }
}
