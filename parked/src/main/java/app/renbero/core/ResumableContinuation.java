package app.renbero.core;

import calls.PendingCall;
import execution.ExecutionContext;
import coroutines.Continuation;

/**
 * Resumable continuation frame. On resumption it stores the incoming result, marks the
 * frame as resumed by setting the sign bit of {@link #label}, and re-enters
 * {@link ConnectAnswerContinuation#resume} with this frame.
 */
public final class ResumableContinuation extends Continuation {

    public PendingCall pendingCall;
    public Object result;
    public int label;
    public ConnectAnswerContinuation target;
    public ExecutionContext context;
    public final ConnectAnswerContinuation owner;

    public ResumableContinuation(ConnectAnswerContinuation owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit tells the resumed code this frame is re-entering with a result
        // rather than starting fresh; the lower bits keep the step index.
        label |= 0x80000000;
        return owner.resume(this);
    }
}
