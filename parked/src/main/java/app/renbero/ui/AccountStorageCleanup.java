package app.renbero.ui;

import P5.E7_2;

import android.content.Context;

import app.renbero.RenbeRoApp;
import archive.ArchiveStore;
import contactsync.AccountImportTool;
import contactsync.ContactsSync;
import contactsync.ContactsSyncCodec;
import contactsync.ContactsSyncHttp;
import app.renbero.dedup.SecureBlobStore;

/**
 * Coroutine step that wipes this account's locally stored contacts and sync data.
 */
public final class AccountStorageCleanup extends z6.i implements H6.e_2 {
    public final Context context;
    public final RenbeRoApp app;
    public final ContactsSyncHttp client;
    public final String accountId;

    public AccountStorageCleanup(Context context, RenbeRoApp app, String accountId, ContactsSyncHttp client, x6.c_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.app = app;
        this.client = client;
        this.accountId = accountId;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        AccountStorageCleanup cleanup = (AccountStorageCleanup) j((T6.y_2) scope, (x6.c_2) continuation);
        s6.x_2 unit = s6.x_2.a;
        cleanup.m(unit);
        return unit;
    }

    @Override
    public final x6.c_2 j(Object scope, x6.c_2 continuation) {
        ContactsSyncHttp client = this.client;
        String accountId = this.accountId;
        return new AccountStorageCleanup(context, app, accountId, client, continuation);
    }

    @Override
    public final Object m(Object result) {
        y6.a_2 suspended = y6.a_2.COROUTINE_SUSPENDED;
        E7_2.b(result);
        RenbeRoApp app = this.app;
        // Sync is stopped before caches and stores are cleared, so a running sync cannot write
        // into storage that is being deleted.
        app.stopSync();
        app.clearCaches();
        Context context = this.context;
        I6.m_2.e(client, "client");
        String accountId = this.accountId;
        I6.m_2.e(accountId, "accountId");
        Context applicationContext = context.getApplicationContext();
        I6.m_2.d(applicationContext, "appContext");
        ArchiveStore contactsStore = SecureBlobStore.zeroBlock;
        Context contactsContext = applicationContext.getApplicationContext();
        I6.m_2.d(contactsContext, "getApplicationContext(...)");
        // Deletion uses the application context so no activity context is held past the screen.
        contactsStore.delete(contactsContext, "renbero_account_contacts_secure");
        AccountImportTool counters = new AccountImportTool(2, applicationContext, accountId);
        ArchiveStore countersStore = SecureBlobStore.zeroBlock;
        Context countersContext = applicationContext.getApplicationContext();
        I6.m_2.d(countersContext, "getApplicationContext(...)");
        countersStore.delete(countersContext, "renbero_account_sync_counters_secure");
        // The counters record is read after its store is deleted. When load returns null, nothing
        // is saved.
        ContactsSync.TimelineRecord record = counters.load();
        if (record != null) {
            int version = ContactsSyncCodec.SCHEMA_VERSION;
            // Reset the four counters while keeping the remaining fields.
            counters.save(ContactsSync.TimelineRecord.copy(record, 0L, 0L, 0L, 0L, null, null, 103));
        }
        return s6.x_2.a;
    }
}
