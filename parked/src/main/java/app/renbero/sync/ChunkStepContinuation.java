/*
 * Resumes AttachmentSyncEngine.processManifest: invokeSuspend saves the incoming result, sets the
 * top bit of label and calls processManifest again with null for both value arguments and this
 * object, whose public fields are the only other state it carries.
 */
package app.renbero.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkStepContinuation extends ContinuationImpl {
    public int chunkBytes;

    public int chunkIndex;

    public byte[] data;

    public AttachmentSyncEngineState state;

    public Object result;

    public int label;

    public final AttachmentSyncEngine owner;

    public ChunkStepContinuation(AttachmentSyncEngine owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws SyncStatusException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.processManifest(null, null, this);
    }
}
