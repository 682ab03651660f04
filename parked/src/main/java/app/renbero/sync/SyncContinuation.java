/*
 * Resume point for ContactsSyncer.syncContacts. invokeSuspend stores the resumed value in result,
 * sets the sign bit of label and calls syncContacts with this object. The int, long and reference
 * fields are never touched in this class; they are left for syncContacts to fill and read.
 */
package app.renbero.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.security.NoSuchAlgorithmException;
import java.util.Set;

public final class SyncContinuation
extends ContinuationImpl {
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public Set L$0;
    public I6.x_2 L$1;
    public Long L$2;
    public byte[] L$3;
    public ContactsSyncEntry L$4;
    public long J$0;
    public long J$1;
    public long J$2;
    public Object result;
    public int label;
    public final ContactsSyncer this$0;

    public SyncContinuation(ContactsSyncer contactsSyncer, ContinuationImpl continuation) {
        this.this$0 = contactsSyncer;
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) throws NoSuchAlgorithmException, SyncStatusException {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.syncContacts(this);
    }
}
