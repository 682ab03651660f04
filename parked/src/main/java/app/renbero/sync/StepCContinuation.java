/*
 * Resumes RemoteClient.createEvent: invokeSuspend stores the incoming result, sets the top bit of
 * label and calls createEvent again with a null argument and this object.
 */
package app.renbero.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepCContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final RemoteClient this$0;

    public StepCContinuation(RemoteClient remoteClient, Continuation continuation) {
        super(continuation);
        this.this$0 = remoteClient;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.createEvent(null, this);
    }
}
