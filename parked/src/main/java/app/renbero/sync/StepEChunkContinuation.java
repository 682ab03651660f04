/*
 * Resumes AttachmentSyncEngine.runSync, which takes only this object as its argument. The public
 * fields, from the chunk list and its iterator to the counters, buffers and epoch, are the state
 * it carries besides label and result. invokeSuspend saves the incoming value and sets the top bit
 * of label before re-entering runSync.
 */
package app.renbero.sync;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepEChunkContinuation extends ContinuationImpl {
    public byte[] buffer;

    public AttachmentQuota chunkState;

    public Iterator chunkIterator;

    public Object result;

    public List chunkList;

    public I6.x_2 hashState;

    public long epoch;

    public int label;

    public int total;

    public int index;

    public byte[] data;

    public I6.v_2 keyOut;

    public I6.v_2 stateOut;

    public I6.v_2 cipherOut;

    public I6.v_2 digestOut;

    public I6.t_2 iterState;

    public I6.w sizeOut;

    public final AttachmentSyncEngine owner;

    public StepEChunkContinuation(AttachmentSyncEngine owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws SyncStatusException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.runSync(this);
    }
}
