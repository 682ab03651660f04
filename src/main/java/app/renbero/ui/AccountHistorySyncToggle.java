/*
 * Handles a switch for account history sync: turning it off updates the UI state and saved
 * preferences at once, while turning it on hands the work to a FetchUserProfile coroutine. Both
 * paths share the error and status states, and the coroutine also receives the running flag.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountStatus;

public final class AccountHistorySyncToggle implements H6.c_2 {
    public final RenbeRoApp app;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final E0.Z_2 syncEnabled;
    public final E0.Z_2 syncError;
    public final E0.Z_2 serverSyncStatus;
    public final E0.Z_2 accountState;
    public final E0.Z_2 serverSyncRunning;
    public final Context context;
    public final AccountApi repository;

    public AccountHistorySyncToggle(RenbeRoApp renbeRoApp, kotlinx.coroutines.CoroutineScope coroutineScope, E0.Z_2 syncEnabled, E0.Z_2 syncError, E0.Z_2 serverSyncStatus, E0.Z_2 accountState, E0.Z_2 serverSyncRunning, Context context, AccountApi accountApi) {
        this.app = renbeRoApp;
        this.scope = coroutineScope;
        this.syncEnabled = syncEnabled;
        this.syncError = syncError;
        this.serverSyncStatus = serverSyncStatus;
        this.accountState = accountState;
        this.serverSyncRunning = serverSyncRunning;
        this.context = context;
        this.repository = accountApi;
    }

    @Override
    public final Object c(Object obj) {
        boolean enabled = (Boolean) obj;
        E0.Z_2 statusState = this.serverSyncStatus;
        E0.Z_2 errorState = this.syncError;
        E0.Z_2 enabledState = this.syncEnabled;
        RenbeRoApp application = this.app;
        // Off branch: the flag, the "account_history_sync_v1" preference, the error and the status
        // message are all updated in place; apply() queues the preference write without blocking.
        // serverSyncRunning is not touched here.
        if (!enabled) {
            enabledState.setValue(Boolean.FALSE);
            application.getSettings().preferences.edit().putBoolean("account_history_sync_v1", false).apply();
            errorState.setValue(null);
            statusState.setValue("Синхронизация истории сообщений выключена. Ничего не удалено.");
        } else {
            String accountId = ((AndroidAccountStatus) this.accountState.getValue()).accountId;
            // With no account id the call changes nothing and starts no coroutine. This branch
            // never writes the enabled flag or the preference.
            if (accountId != null) {
                E0.Z_2 runningState = this.serverSyncRunning;
                // Set to true before FetchUserProfile is handed to T6.A_2.t with the scope; the
                // same runningState is passed into FetchUserProfile.
                AccountScreenKt.writeFlag(runningState, true);
                T6.A_2.t(this.scope, null, new FetchUserProfile(accountId, this.context, application, this.repository, errorState, statusState, runningState, null), 3);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
