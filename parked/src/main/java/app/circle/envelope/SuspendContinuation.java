/*
 * Kotlin coroutine continuation for CircleIndexEnvelopeStore.storeEnvelope. Its public fields hold
 * that method's working values across suspension points, state records where to resume, and result
 * carries the value delivered when the coroutine resumes. Resuming re-enters storeEnvelope with
 * this object so it can pick up from the saved state.
 */
package app.circle.envelope;

import android.net.Uri;

import app.circle.CircleId2;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import store.CircleIndexEnvelopeStore;

public final class SuspendContinuation extends ContinuationImpl {
    public List entries;
    public Iterator iterator;
    public List pending;
    public byte[] data;
    public CircleId2 circleId;
    public int state;
    public Object result;
    public String label;
    public byte[] keyBytes;
    public Uri uri;
    public String path;
    public String fileId;
    public final CircleIndexEnvelopeStore owner;

    /**
     * The parent continuation goes to ContinuationImpl so completion is passed up the chain; owner
     * is the store whose storeEnvelope gets re-entered.
     */
    public SuspendContinuation(CircleIndexEnvelopeStore circleIndexEnvelopeStore, ContinuationImpl continuation) {
        super(continuation);
        this.owner = circleIndexEnvelopeStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is saved before re-entry so storeEnvelope can read it from this
        // object.
        this.result = obj;
        // Flag the state so the store method resumes instead of starting anew.
        this.state |= Integer.MIN_VALUE;
        // The null arguments go in beside this continuation, whose fields carry the values needed
        // to continue.
        return this.owner.storeEnvelope(null, null, this);
    }
}
