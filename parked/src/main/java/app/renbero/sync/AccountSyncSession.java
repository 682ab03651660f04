package app.renbero.sync;

import android.content.Context;

import app.renbero.crypto.IdentityKeys;
import app.renbero.mesh.MeshNode;
import app.renbero.collections.ByteArrays;
import calls.CallHistoryStore;
import app.account.crypto.AccountCrypto;
import files.FileAssembler;
import app.chat.OutgoingMessageStore;
import app.chat.ReactionStore;

public final class AccountSyncSession {
    public final IdentityKeys keys;
    public final AccountApi client;
    public final FileAssembler relayClient;
    public final CallHistoryStore eventStore;
    public final String accountId;
    public final boolean syncEnabled;

    public final AccountSyncStore outbox;

    public final AccountSyncStore inbox;

    public final RemoteClient engine;

    /**
     * context, client and accountId are checked. identityKeys and the stores are not checked here.
     */
    public AccountSyncSession(Context context, IdentityKeys identityKeys, AccountApi client, OutgoingMessageStore outgoingMessageStore, ReactionStore reactionStore, MeshNode meshNode, String accountId, boolean syncEnabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "client");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accountId, "accountId");
        FileAssembler fileAssembler = new FileAssembler(outgoingMessageStore);
        CallHistoryStore callHistoryStore = new CallHistoryStore(reactionStore, meshNode);
        this.keys = identityKeys;
        this.client = client;
        this.relayClient = fileAssembler;
        this.eventStore = callHistoryStore;
        this.accountId = accountId;
        this.syncEnabled = syncEnabled;
        // Using the application context keeps the stores from holding on to a short-lived Activity
        // context.
        Context applicationContext = context.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "appContext");
        this.outbox = new AccountSyncStore(3, applicationContext, accountId);
        this.inbox = new AccountSyncStore(0, applicationContext, accountId);
        // The RemoteClient shares the same client and account as this session.
        this.engine = new RemoteClient(client, accountId, 2);
    }

    /**
     * This returns null when no account sync key exists for the epoch. The intermediate key is
     * wiped even if the derivation throws.
     */
    public static final byte[] deriveTimelineKey(AccountSyncSession accountSyncSession, long epoch) {
        byte[] accountSyncKey = accountSyncSession.keys.accountSyncKey(accountSyncSession.accountId, epoch);
        if (accountSyncKey == null) {
            return null;
        }
        try {
            return AccountCrypto.deriveVaultScopeKey("timeline", accountSyncKey);
        } finally {
            ByteArrays.wipe(accountSyncKey);
        }
    }
}
