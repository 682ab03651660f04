/*
 * Resumes RemoteClient.submitEvents: invokeSuspend stores the incoming result, sets the top bit of
 * label and calls submitEvents again with a null argument and this object, so any exception it
 * throws passes straight through.
 */
package app.renbero.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepEContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final RemoteClient this$0;

    public StepEContinuation(RemoteClient remoteClient, Continuation continuation) {
        super(continuation);
        this.this$0 = remoteClient;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) throws SyncStatusException, RemoteClientException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.submitEvents(null, this);
    }
}
