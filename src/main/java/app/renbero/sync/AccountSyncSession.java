/*
 * Bundles one account's sync dependencies: the constructor builds an encrypted action store, an
 * outbox and an inbox AccountSyncStore, and a RemoteClient from the given client and account id.
 * deriveTimelineKey turns the account's per-epoch sync key into a timeline-scoped key. The stores
 * are built on the application context, not the context passed in.
 */
package app.renbero.sync;

import android.content.Context;

import app.renbero.crypto.IdentityKeys;
import app.renbero.mesh.MeshEngine;
import app.renbero.protocol.HexKt;
import app.renbero.store.EncryptedBlobStore;
import app.renbero.ui.model.ConversationStore;
import app.renbero.collections.ByteArrays;
import app.renbero.calls.CallHistoryStore;
import app.account.crypto.AccountCrypto;
import app.renbero.files.FileAssembler;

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

    public AccountSyncSession(Context context, IdentityKeys identityKeys, AccountApi client, ConversationStore conversationStore, String accountId, boolean syncEnabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "client");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accountId, "accountId");
        FileAssembler fileAssembler = new FileAssembler(conversationStore);
        // The lambda calls identityKeys.ephemeralPeerId() and hex-encodes the result each time
        // CallHistoryStore invokes it, not once here, so identityKeys must still be usable at that
        // later point.
        CallHistoryStore callHistoryStore = new CallHistoryStore(new EncryptedBlobStore(context.getApplicationContext(), "renbero_account_timeline_actions_secure", "blob"),
                () -> HexKt.toHex(identityKeys.ephemeralPeerId()));
        this.keys = identityKeys;
        this.client = client;
        this.relayClient = fileAssembler;
        this.eventStore = callHistoryStore;
        this.accountId = accountId;
        this.syncEnabled = syncEnabled;
        Context applicationContext = context.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "appContext");
        // outbox and inbox differ only in their first argument, 3 versus 0, and share the account
        // id and application context.
        this.outbox = new AccountSyncStore(3, applicationContext, accountId);
        this.inbox = new AccountSyncStore(0, applicationContext, accountId);
        this.engine = new RemoteClient(client, accountId, 0);
    }

    /**
     * Returns null when keys has no sync key for this account and epoch; otherwise derives a key
     * under the "timeline" label and wipes the intermediate sync key in finally, so it is cleared
     * whether derivation returns or throws. The returned array is not wiped here.
     */
    public final byte[] deriveTimelineKey(long epoch) {
        byte[] accountSyncKey = this.keys.accountSyncKey(this.accountId, epoch);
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
