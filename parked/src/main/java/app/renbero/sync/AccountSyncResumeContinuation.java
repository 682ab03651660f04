/*
 * Re-entry object for RemoteClient.fetchServerTime: m saves the resumed value in result, sets the
 * top bit of label, and calls fetchServerTime again, passing itself.
 */
package app.renbero.sync;

public final class AccountSyncResumeContinuation extends z6.c_2 {
    public int label;
    public Object result;
    public final RemoteClient this$0;

    public AccountSyncResumeContinuation(RemoteClient remoteClient, z6.c_2 continuation) {
        super(continuation);
        this.this$0 = remoteClient;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchServerTime(this);
    }
}
