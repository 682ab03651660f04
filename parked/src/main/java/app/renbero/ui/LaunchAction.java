/*
 * Starts one of three account operations from a UI action, chosen by actionId. Each branch reads
 * the account id from the AndroidAccountStatus held in contactsFlow, returns quietly when it is
 * null or when ChatLoader.isLoading reports busyFlag as loading, and otherwise sets busyFlag and
 * launches a coroutine in scope. The launched body receives the id, context, app, repository, the
 * eight result states and busyFlag itself, so all three operations share the same state holders.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountStatus;
import app.renbero.trust.MutableState;

import coroutines.CoroutineLauncher;
import coroutines.CoroutineScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LaunchAction implements Function0 {
    /**
     * 0 launches CallController, 1 launches AnswerTimeoutContinuation, and any other value
     * launches GetRouteContinuation.
     */
    public final int actionId;
    public final CoroutineScope scope;
    public final MutableState contactsFlow;
    /**
     * Guard shared by all branches: it is set to true before launch and handed to the launched
     * body as its last state argument.
     */
    public final MutableState busyFlag;
    public final Context context;
    public final RenbeRoApp app;
    public final AccountApi repository;
    public final MutableState loadingFlag;
    public final MutableState pendingFlag;
    public final MutableState statusFlow;
    public final MutableState errorFlow;
    public final MutableState selectedFlow;
    public final MutableState countFlow;
    public final MutableState draftFlow;
    public final MutableState settingsFlow;

    /**
     * actionId arrives last; only contactsFlow and busyFlag are read directly in invoke, and the
     * other states pass straight through to the launched body.
     */
    public LaunchAction(CoroutineScope coroutineScope, MutableState mutableState, MutableState mutableState2, Context context, RenbeRoApp renbeRoApp, AccountApi accountApi, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, int i) {
        this.actionId = i;
        this.scope = coroutineScope;
        this.contactsFlow = mutableState;
        this.busyFlag = mutableState2;
        this.context = context;
        this.app = renbeRoApp;
        this.repository = accountApi;
        this.loadingFlag = mutableState3;
        this.pendingFlag = mutableState4;
        this.statusFlow = mutableState5;
        this.errorFlow = mutableState6;
        this.selectedFlow = mutableState7;
        this.countFlow = mutableState8;
        this.draftFlow = mutableState9;
        this.settingsFlow = mutableState10;
    }

    @Override
    public final Object invoke() {
        Unit i = Unit.INSTANCE;
        switch (this.actionId) {
            case 0:
                // The value held in contactsFlow must be an AndroidAccountStatus, or this cast
                // throws.
                String str = ((AndroidAccountStatus) this.contactsFlow.getValue()).accountId;
                if (str != null) {
                    MutableState mutableState = this.busyFlag;
                    if (!ChatLoader.isLoading(mutableState)) {
                        // Setting the flag before launching means it is already true on the next
                        // invoke, even if the coroutine has not started running yet.
                        mutableState.setValue(true);
                        CoroutineLauncher.launch(this.scope, null, new CallController(str, this.context, this.app, this.repository, this.loadingFlag, this.pendingFlag, this.statusFlow, this.errorFlow, this.selectedFlow, this.countFlow, this.draftFlow, this.settingsFlow, mutableState, null), 3);
                    }
                }
                return i;
            case 1:
                String str2 = ((AndroidAccountStatus) this.contactsFlow.getValue()).accountId;
                if (str2 != null) {
                    MutableState mutableState2 = this.busyFlag;
                    if (!ChatLoader.isLoading(mutableState2)) {
                        mutableState2.setValue(true);
                        CoroutineLauncher.launch(this.scope, null, new AnswerTimeoutContinuation(str2, this.context, this.app, this.repository, this.loadingFlag, this.pendingFlag, this.statusFlow, this.errorFlow, this.selectedFlow, this.countFlow, this.draftFlow, this.settingsFlow, mutableState2, null), 3);
                    }
                }
                return i;
            default:
                String str3 = ((AndroidAccountStatus) this.contactsFlow.getValue()).accountId;
                if (str3 != null) {
                    MutableState mutableState3 = this.busyFlag;
                    if (!ChatLoader.isLoading(mutableState3)) {
                        mutableState3.setValue(true);
                        CoroutineLauncher.launch(this.scope, null, new GetRouteContinuation(str3, this.context, this.app, this.repository, this.loadingFlag, this.pendingFlag, this.statusFlow, this.errorFlow, this.selectedFlow, this.countFlow, this.draftFlow, this.settingsFlow, mutableState3, null), 3);
                    }
                }
                return i;
        }
    }
}
