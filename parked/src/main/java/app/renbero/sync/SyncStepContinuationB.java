/*
 * Continuation for RemoteClient.uploadBlob. On each resume it saves the delivered value in result
 * and sets the sign bit of stateBits, leaving the lower bits intact. It then re-enters uploadBlob
 * with itself as the continuation.
 */
package app.renbero.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation that resumes RemoteClient.uploadBlob.
public final class SyncStepContinuationB extends ContinuationImpl {

    public final RemoteClient owner;

    public Object result;
    public int stateBits;

    public SyncStepContinuationB(RemoteClient owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.uploadBlob(null, this);
    }
}
