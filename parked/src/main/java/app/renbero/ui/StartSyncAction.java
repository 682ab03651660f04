/*
 * Starts one of two account sync jobs when invoked with no arguments. Both kinds clear
 * $attemptedHistorySyncState and read the account id from the current AndroidAccountStatus,
 * stopping there when the id is null. Otherwise they set the restart state to true, persist a
 * per-kind preference flag, and set a flag through AccountScreenKt.writeFlag on the media status
 * state. They then launch a coroutine job in the stored scope that receives most of the same
 * states. Kind 0 writes "account_history_sync_v1" and launches a SessionStarter; any other kind
 * writes "account_files_sync_v1" and launches a SyncLocalChatsTask.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import coroutines.CoroutineLauncher;
import org.bouncycastle.jcajce.provider.digest.PreferenceWriter;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountStatus;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class StartSyncAction implements Function0 {
    /**
     * 0 selects the history sync; any other value selects the files sync.
     */
    public final int kind;
    public final MutableState $accountCompatErrorState;
    public final AccountApi $accountIdProvider;
    public final RenbeRoApp $accountRefreshTrigger;
    public final MutableState $attemptedHistorySyncState;
    public final MutableState $attemptedMediaSyncState;
    public final MutableState $cancelStateState;
    /**
     * Holds the coroutine scope in which the sync job is launched.
     */
    public final CoroutineScope $context;
    /**
     * Holds the Android context passed to the sync job.
     */
    public final Context $errorState;
    public final MutableState $historySyncCompleted$delegate;
    public final MutableState $historySyncStatus;
    public final MutableState $isRestoring$delegate;
    public final MutableState $mediaSyncStatus;
    public final MutableState $mediaSynced$delegate;
    public final MutableState $pendingDeleteState;
    public final MutableState $restartTrigger$delegate;

    /**
     * Eleven of these parameters share the type MutableState and are matched to fields only by
     * position, so swapping two arguments at a call site compiles but changes which state each job
     * updates.
     */
    public StartSyncAction(int i, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, MutableState mutableState11, CoroutineScope coroutineScope, Context context, RenbeRoApp renbeRoApp, AccountApi accountApi) {
        this.kind = i;
        this.$attemptedHistorySyncState = mutableState;
        this.$historySyncStatus = mutableState2;
        this.$restartTrigger$delegate = mutableState3;
        this.$mediaSyncStatus = mutableState4;
        this.$mediaSynced$delegate = mutableState5;
        this.$isRestoring$delegate = mutableState6;
        this.$attemptedMediaSyncState = mutableState7;
        this.$historySyncCompleted$delegate = mutableState8;
        this.$pendingDeleteState = mutableState9;
        this.$accountCompatErrorState = mutableState10;
        this.$cancelStateState = mutableState11;
        this.$context = coroutineScope;
        this.$errorState = context;
        this.$accountRefreshTrigger = renbeRoApp;
        this.$accountIdProvider = accountApi;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MutableState mutableState = this.$restartTrigger$delegate;
        MutableState mutableState2 = this.$mediaSyncStatus;
        switch (this.kind) {
            case 0:
                // Cleared on every invocation, even when there is no account id and nothing else
                // happens.
                this.$attemptedHistorySyncState.setValue(null);
                String str = ((AndroidAccountStatus) this.$historySyncStatus.getValue()).accountId;
                // With no account id, no job starts and neither the preference nor the flags are
                // touched.
                if (str != null) {
                    mutableState.setValue(Boolean.TRUE);
                    RenbeRoApp renbeRoApp = this.$accountRefreshTrigger;
                    // The preference is written before the job is launched.
                    PreferenceWriter.putBoolean(renbeRoApp.getSettings().prefs, "account_history_sync_v1", true);
                    AccountScreenKt.writeFlag(mutableState2, true);
                    // SessionStarter receives the restart state before $mediaSynced$delegate,
                    // while SyncLocalChatsTask below receives the two in the opposite order; each
                    // call must keep the order its own constructor declares.
                    SessionStarter sessionStarter = new SessionStarter(str, this.$errorState, renbeRoApp, this.$accountIdProvider, mutableState, this.$mediaSynced$delegate, this.$isRestoring$delegate, this.$attemptedMediaSyncState, this.$historySyncCompleted$delegate, this.$pendingDeleteState, this.$accountCompatErrorState, this.$cancelStateState, mutableState2, null);
                    CoroutineLauncher.launch(this.$context, null, sessionStarter, 3);
                }
                break;
            default:
                this.$attemptedHistorySyncState.setValue(null);
                String str2 = ((AndroidAccountStatus) this.$historySyncStatus.getValue()).accountId;
                if (str2 != null) {
                    mutableState.setValue(Boolean.TRUE);
                    RenbeRoApp renbeRoApp2 = this.$accountRefreshTrigger;
                    PreferenceWriter.putBoolean(renbeRoApp2.getSettings().prefs, "account_files_sync_v1", true);
                    AccountScreenKt.writeFlag(mutableState2, true);
                    SyncLocalChatsTask syncLocalChatsTask = new SyncLocalChatsTask(str2, this.$errorState, renbeRoApp2, this.$accountIdProvider, this.$mediaSynced$delegate, mutableState, this.$isRestoring$delegate, this.$attemptedMediaSyncState, this.$historySyncCompleted$delegate, this.$pendingDeleteState, this.$accountCompatErrorState, this.$cancelStateState, mutableState2, null);
                    CoroutineLauncher.launch(this.$context, null, syncLocalChatsTask, 3);
                }
                break;
        }
        return unit;
    }
}
