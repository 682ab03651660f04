/*
 * Re-entry object for RemoteClient.submitEvents: m saves the resumed value in result, sets the top
 * bit of label, and calls submitEvents again with null and itself, letting its declared exceptions
 * propagate.
 */
package app.renbero.sync;

public final class AccountSyncRetryContinuation extends z6.c_2 {
    public int label;
    public Object result;
    public final RemoteClient this$0;

    public AccountSyncRetryContinuation(RemoteClient remoteClient, z6.c_2 continuation) {
        super(continuation);
        this.this$0 = remoteClient;
    }

    @Override
    public final Object m(Object obj) throws SyncStatusException, ClientException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.submitEvents(null, this);
    }
}
