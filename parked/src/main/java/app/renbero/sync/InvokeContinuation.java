/*
 * Holds the suspended state of ContactsSyncer.syncPendingMutations. invokeSuspend keeps the
 * resumed value in result, sets the top bit of label and calls that method again with this object
 * as its continuation; the int and reference fields are never touched here.
 */
package app.renbero.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InvokeContinuation
extends ContinuationImpl {
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public byte[] L$1;
    public ContactsSyncBatch L$0;
    public final ContactsSyncer this$0;

    public InvokeContinuation(ContactsSyncer contactsSyncer, ContinuationImpl continuation) {
        this.this$0 = contactsSyncer;
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) throws SyncStatusException {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.syncPendingMutations(null, null, this);
    }
}
