/*
 * Resume point for RemoteClient.fetchEvents. invokeSuspend saves the resumed value in result, sets
 * the sign bit of label, then re-enters fetchEvents, passing this object as the continuation.
 */
package app.renbero.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class Step1Continuation
extends ContinuationImpl {
    public Object result;
    public int label;
    public final RemoteClient this$0;

    public Step1Continuation(RemoteClient remoteClient, ContinuationImpl continuation) {
        this.this$0 = remoteClient;
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchEvents(0L, 0, this);
    }
}
