/*
 * Continuation for a suspending RemoteClient.fetchServerTime call: each resume stores the incoming
 * result, sets the sign bit of label, and calls fetchServerTime again with this same object.
 */
package app.renbero.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
    public Object result;
    public final RemoteClient client;
    public int label;

    public SuspendCallContinuation(RemoteClient remoteClient, ContinuationImpl continuation) {
        super(continuation);
        this.client = remoteClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.fetchServerTime(this);
    }
}
