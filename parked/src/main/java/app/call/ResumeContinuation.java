/*
 * Continuation for SessionState.resume: when m receives a result it stores it, sets the sign bit
 * of label, and re-enters owner.resume with itself.
 */
package app.call;

public final class ResumeContinuation extends z6.c_2 {

    public final SessionState owner;
    public Object result;
    public int label;

    public ResumeContinuation(SessionState owner, x6.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.resume(null, this);
    }
}
