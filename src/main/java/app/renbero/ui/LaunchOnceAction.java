/*
 * Starts a login coroutine in the captured scope, guarded by a running state that invoke checks
 * and then sets before launching. When the check passes, invoke builds a LoginAction from the
 * account API and all twelve captured states, in the order they were captured, and launches it.
 */
package app.renbero.ui;

import app.renbero.sync.AccountApi;

public final class LaunchOnceAction implements kotlin.jvm.functions.Function0 {
    public final kotlinx.coroutines.CoroutineScope scope;
    public final E0.Z_2 runningState;
    public final AccountApi accountApi;
    public final E0.Z_2 accountState;
    public final E0.Z_2 deviceState;
    public final E0.Z_2 keyState;
    public final E0.Z_2 statusState;
    public final E0.Z_2 errorState;
    public final E0.Z_2 messageState;
    public final E0.Z_2 progressState;
    public final E0.Z_2 resultState;
    public final E0.Z_2 dialogState;
    public final E0.Z_2 navigationState;

    public LaunchOnceAction(kotlinx.coroutines.CoroutineScope coroutineScope, E0.Z_2 mutableState, AccountApi accountApi, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5, E0.Z_2 mutableState6, E0.Z_2 mutableState7, E0.Z_2 mutableState8, E0.Z_2 mutableState9, E0.Z_2 mutableState10, E0.Z_2 mutableState11) {
        this.scope = coroutineScope;
        this.runningState = mutableState;
        this.accountApi = accountApi;
        this.accountState = mutableState2;
        this.deviceState = mutableState3;
        this.keyState = mutableState4;
        this.statusState = mutableState5;
        this.errorState = mutableState6;
        this.messageState = mutableState7;
        this.progressState = mutableState8;
        this.resultState = mutableState9;
        this.dialogState = mutableState10;
        this.navigationState = mutableState11;
    }

    @Override
    public final Object invoke() {
        E0.Z_2 mutableState = this.runningState;
        // Launch only when no run is in progress yet.
        if (!AccountScreenKt.readEnabled(mutableState)) {
            // Set before the launch, so a second invoke that arrives before the coroutine runs
            // already meets the set state.
            mutableState.setValue(Boolean.TRUE);
            // The running state is passed last, so LoginAction holds the same object that guards
            // this launch.
            LoginAction loginAction = new LoginAction(this.accountApi, this.accountState, this.deviceState, this.keyState, this.statusState, this.errorState, this.messageState, this.progressState, this.resultState, this.dialogState, this.navigationState, mutableState, null);
            T6.A_2.t(this.scope, null, loginAction, 3);
        }
        // Returns Unit whether or not a launch happened.
        return kotlin.Unit.INSTANCE;
    }
}
