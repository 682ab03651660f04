/*
 * Binds one account's identity keys, API client, file transfer and chunk storage to its sync
 * policy and network. From the application context and account id it builds two sync stores and a
 * remote client. deriveFilesKey turns the account sync key for an epoch into a key scoped to
 * files. remember folds a manifest into the persisted upload state. Both read the shared keys or
 * state on each call, so they see whatever is stored at that moment.
 */
package app.renbero.sync;

import android.content.Context;

import app.account.crypto.AccountCrypto;
import app.renbero.account.AttachmentNetwork;
import app.renbero.crypto.IdentityKeys;
import app.renbero.file.FileChunkVault;

import app.renbero.collections.ByteArrays;
import app.renbero.file.FileTransferManager;
import kotlin.jvm.internal.Intrinsics;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.vault.wire.AttachmentManifest;

public final class AttachmentSyncSession {
    public final IdentityKeys identityKeys;
    public final AccountApi client;
    public final FileTransferManager store;
    public final FileChunkVault storage;
    public final String accountId;
    public final AttachmentSyncPolicy policy;
    public final AttachmentNetwork network;
    public final AccountSyncStore uploader;
    public final AccountSyncStore downloader;
    public final RemoteClient syncRunner;

    public AttachmentSyncSession(Context context, IdentityKeys identityKeys,
                                 AccountApi client, FileTransferManager store, FileChunkVault storage,
                                 String accountId, AttachmentSyncPolicy policy,
                                 AttachmentNetwork network) {
        // Only context, client and accountId are null-checked; the other collaborators are stored
        // exactly as given.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        this.identityKeys = identityKeys;
        this.client = client;
        this.store = store;
        this.storage = storage;
        this.accountId = accountId;
        this.policy = policy;
        this.network = network;
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
        // The two stores share the application context and accountId and differ only in their
        // first argument.
        this.uploader = new AccountSyncStore(1, appContext, accountId);
        this.downloader = new AccountSyncStore(0, appContext, accountId);
        this.syncRunner = new RemoteClient(client, accountId, 2);
    }

    public static final byte[] deriveFilesKey(AttachmentSyncSession session, long epoch) {
        // Returns null when the identity keys hold no sync key for this account and epoch.
        // Otherwise it derives a scope key labelled files from that key.
        byte[] syncKey = session.identityKeys.accountSyncKey(session.accountId, epoch);
        if (syncKey == null) return null;
        try {
            SecureRandom secureRandom = AccountCrypto.random;
            return AccountCrypto.deriveVaultScopeKey("files", syncKey);
        } finally {
            // The finally block clears the intermediate sync key bytes both on return and when
            // derivation throws.
            ByteArrays.wipe(syncKey);
        }
    }

    /**
     * Records a verified attachment manifest of another device in the upload state's remote map,
     * keyed by its blob id, keeping at most 4096 (the oldest go first). A manifest of another
     * epoch is not recorded and gives false.
     */
    public final boolean remember(AttachmentManifest manifest) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        AttachmentSyncEngineState state = uploader.readState();
        if (state == null) {
            if (manifest.epoch < 1) throw new IllegalArgumentException("invalid storage epoch");
            // A missing state is created here at the manifest's epoch, with nextAuthorSequence 1,
            // lastHybridTime 0 and empty collections. The epoch check above throws only on this
            // path.
            state = new AttachmentSyncEngineState(manifest.epoch, 1L, 0L, new LinkedHashMap<>(), new LinkedHashMap<>(), new ArrayList<>(), new LinkedHashMap<>());
        }
        if (state.epoch != manifest.epoch) return false;
        // Copies the map so the state that was read is not modified. A blob id that is already
        // present keeps its old insertion place, because re-putting into a LinkedHashMap does not
        // reorder it, so only new ids count as newest.
        LinkedHashMap<String, AttachmentManifest> remote = new LinkedHashMap<>(state.remote);
        remote.put(VaultSyncCodec.encodeBase64Url(manifest.blobId), manifest);
        Iterator<String> oldest = remote.keySet().iterator();
        // Removes entries from the front of insertion order. With 4096 ids stored, a new id makes
        // 4097 and only the single oldest entry is dropped.
        while (remote.size() > 4096 && oldest.hasNext()) {
            oldest.next();
            oldest.remove();
        }
        // Writes a new state that keeps every other field of the one read and swaps in only the
        // trimmed remote map.
        uploader.writeState(new AttachmentSyncEngineState(state.epoch, state.nextAuthorSequence, state.lastHybridTime, state.uploads, state.published, state.pending, remote));
        return true;
    }
}
