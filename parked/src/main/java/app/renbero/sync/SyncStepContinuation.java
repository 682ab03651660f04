/*
 * Continuation for RemoteClient.fetchActiveIds. On each resume it stores the delivered value in
 * result and sets the sign bit of stateBits, keeping the lower bits. It then calls fetchActiveIds
 * again with this same object.
 */
package app.renbero.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation that resumes RemoteClient.fetchActiveIds.
public final class SyncStepContinuation extends ContinuationImpl {

    public final RemoteClient owner;

    public Object result;
    public int stateBits;

    public SyncStepContinuation(RemoteClient owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.fetchActiveIds(this);
    }
}
