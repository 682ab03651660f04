/*
 * Runs one account reset step as a coroutine body. f asks j for a fresh instance bound to the
 * given continuation and then runs m on it with Unit. m brings the app runtime up, wipes two
 * secure blob stores for the account, and rewrites the stored timeline state with its counters
 * zeroed. The captured context, runtime, client and account id are kept in final fields so that j
 * can rebuild an equal instance for every run.
 */
package app.renbero.ui;

import P5.E7_2;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.dedup.SecureBlobStore;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AccountSyncStore;
import app.renbero.sync.ContactsSyncEngineState;
import app.renbero.sync.SyncStateDefaults;

public final class AccountSyncCoroutine extends z6.i implements H6.e_2 {
    public final Context $context;
    public final RenbeRoApp $runtime;
    public final AccountApi $client;
    public final String $accountId;

    public AccountSyncCoroutine(Context context, RenbeRoApp renbeRoApp, String str, AccountApi accountApi, x6.c_2 continuation) {
        super(2, continuation);
        this.$context = context;
        this.$runtime = renbeRoApp;
        this.$client = accountApi;
        this.$accountId = str;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        // j always builds a new instance, so this instance's fields are never changed by a run;
        // whatever m returns is dropped and Unit is returned instead.
        AccountSyncCoroutine coroutine = (AccountSyncCoroutine) j(obj, (x6.c_2) obj2);
        s6.x_2 unit = s6.x_2.a;
        coroutine.m(unit);
        return unit;
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        AccountApi client = this.$client;
        String accountId = this.$accountId;
        return new AccountSyncCoroutine(this.$context, this.$runtime, accountId, client, continuation);
    }

    @Override
    public final Object m(Object obj) {
        y6.a_2 suspended = y6.a_2.COROUTINE_SUSPENDED;
        E7_2.b(obj);
        RenbeRoApp runtime = this.$runtime;
        // initialize runs before startServices, and both run before any account data below is
        // touched.
        runtime.initialize();
        runtime.startServices();
        Context context = this.$context;
        String accountId = this.$accountId;
        Context applicationContext = context.getApplicationContext();
        // Keep this order: the contacts blob is wiped before the store object is created, and the
        // counters blob is wiped after that but before readTimelineState is called.
        SecureBlobStore.INSTANCE.wipe(applicationContext.getApplicationContext(), "renbero_account_contacts_secure");
        AccountSyncStore accountSyncStore = new AccountSyncStore(2, applicationContext, accountId);
        SecureBlobStore.INSTANCE.wipe(applicationContext.getApplicationContext(), "renbero_account_sync_counters_secure");
        ContactsSyncEngineState readTimelineState = accountSyncStore.readTimelineState();
        // When readTimelineState returns null, nothing is written back and the method still
        // returns Unit.
        if (readTimelineState != null) {
            int version = SyncStateDefaults.VERSION;
            // Reset the stored counters while keeping the rest of the state
            accountSyncStore.writeTimelineState(ContactsSyncEngineState.copy$default(readTimelineState, 0L, 0L, 0L, 0L, null, null, 103));
        }
        return s6.x_2.a;
    }
}
