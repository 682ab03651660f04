package app.renbero.sync

import android.content.Context
import app.renbero.crypto.IdentityKeys
import app.renbero.mesh.MeshEngine
import app.renbero.store.EncryptedBlobStore
import contacts.CallHistoryStore

/**
 * One account's contacts sync on this device: the account client and keys, the synced contact
 * list over [engine]'s trusted contacts, the sync state and the shared counters. History events met
 * while reading the account's events go to [remoteEventPredicate] (the timeline applier).
 */
class ContactsSyncContext(
    context: Context,
    val client: AccountApi,
    val accountId: String,
    engine: MeshEngine,
    val remoteEventPredicate: RemoteEventPredicate?,
) {
    val identityKeys: IdentityKeys = client.identityKeys
    val remoteClient = RemoteClient(client, accountId, 1)
    /**
     * Both stores take the application context, which outlives the caller's context; accountStore
     * and syncStore differ only in their first argument.
     */
    val accountStore = AccountSyncStore(2, context.applicationContext, accountId)
    val syncStore = AccountSyncStore(0, context.applicationContext, accountId)
    /**
     * The blob store's name is fixed and holds no accountId, so every account's call history store
     * opens the same encrypted store.
     */
    val callHistoryStore = CallHistoryStore(
        EncryptedBlobStore(context.applicationContext, "renbero_account_contacts_sync_secure"), engine,
    )
}
