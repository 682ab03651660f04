/*
 * Resumes AttachmentSyncEngine.syncFile. Its many public fields, covering ciphertext, nonce, the
 * upload window, the plan, the blob id, chunk counters, epoch and account state, are the state it
 * carries. invokeSuspend saves the incoming value, sets label's top bit and re-enters syncFile
 * with null, 0 and 0L for every value argument.
 */
package app.renbero.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepFChunkContinuation extends ContinuationImpl {
    public byte[] ciphertext;

    public byte[] nonce;

    public AttachmentCiphertextWindow uploadState;

    public AttachmentUploadPlan chunker;

    public String blobId;

    public I6.x_2 hashBytes;

    public Object result;

    public int label;

    public int chunkIndex;

    public int chunkTotal;

    public int chunkCount;

    public long epoch;

    public AttachmentQuota accountState;

    public AttachmentSyncCandidate keyState;

    public AttachmentSyncEngineState state;

    public final AttachmentSyncEngine owner;

    public StepFChunkContinuation(AttachmentSyncEngine owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.syncFile(null, null, null, 0, 0L, null, null, this);
    }
}
