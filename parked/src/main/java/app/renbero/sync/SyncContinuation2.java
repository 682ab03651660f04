/*
 * Carries values for AppDependencies.continueSync across suspension points. On resume,
 * invokeSuspend saves the resumed value in result, flags suspendState and calls continueSync again
 * with this object, so that call gets the saved fields and the result.
 */
package app.renbero.sync;

import async.ContinuationBase;
import deps.AppDependencies;
import support.SyncEntry;
import app.vault.wire.AttachmentManifest;

import java.security.MessageDigest;

public final class SyncContinuation2 extends ContinuationBase {
    public String encodedId;
    public String encodedHash;
    public MessageDigest digest;
    public byte[] bytes;
    public long count;
    public int index;
    public int total;
    public Object result;
    public int suspendState;
    public AttachmentManifest manifest;
    public SyncEntry entry;
    public final AppDependencies owner;

    public SyncContinuation2(AppDependencies appDependencies, ContinuationBase completion) {
        super(completion);
        this.owner = appDependencies;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and keeps the low bits, so a state of
        // 2 becomes Integer.MIN_VALUE + 2.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.continueSync(null, this);
    }
}
