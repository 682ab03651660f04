/*
 * Emits one of two buttons, chosen by mode, and gives each one a click action. The action is a
 * LinkScreenAction built from the five shared MutableStates, the coroutine scope, the AccountApi
 * and the device. It is remembered and rebuilt only when the scope, the API or the device changes.
 * Mode 0 builds action kind 1 and uses the primary button content; any other mode builds action
 * kind 0 and uses the secondary content.
 */
package app.renbero.ui;

import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountDevice;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.MutableState;
import common.Unit;
import coroutines.CoroutineScope;
import functions.Function0;
import functions.Function2;
import material.IconButtonHost;

public final class LinkScreenLambda implements Function2 {
    public final int mode;
    public final CoroutineScope callback;
    public final AndroidAccountDevice source;
    public final MutableState phaseState;
    public final MutableState urlState;
    public final MutableState codeState;
    public final MutableState statusState;
    public final MutableState timeState;
    public final AccountApi viewModel;

    /**
     * The parameter order differs from the field order: the mode, then the five states, then the
     * scope, the API and the device.
     */
    public LinkScreenLambda(int i, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, CoroutineScope coroutineScope, AccountApi accountApi, AndroidAccountDevice androidAccountDevice) {
        this.mode = i;
        this.callback = coroutineScope;
        this.viewModel = accountApi;
        this.source = androidAccountDevice;
        this.phaseState = mutableState;
        this.urlState = mutableState2;
        this.codeState = mutableState3;
        this.statusState = mutableState4;
        this.timeState = mutableState5;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) object;
                int changedFlags = ((Integer) object2).intValue();
                // For example, flags 2 give (2 & 3) == 2, so false is passed; when shouldExecute
                // returns false, the group is skipped.
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    CoroutineScope coroutineScope = this.callback;
                    boolean scopeChanged = composer.changedInstance(coroutineScope);
                    AccountApi accountApi = this.viewModel;
                    // Non-short-circuit | makes each changed check run on every pass, so the
                    // composer's stored comparison values stay in the same order.
                    boolean apiChanged = scopeChanged | composer.changedInstance(accountApi);
                    AndroidAccountDevice androidAccountDevice = this.source;
                    // The device is compared with changed, while the scope and the API use
                    // changedInstance.
                    boolean inputsChanged = apiChanged | composer.changed(androidAccountDevice);
                    Object remembered = composer.rememberedValue();
                    // the click action is rebuilt only when one of its inputs changed
                    if (inputsChanged || remembered == ComposerCompanion.empty) {
                        // Mode 0 deliberately builds action kind 1, so the mode number and the
                        // action kind do not match.
                        LinkScreenAction action = new LinkScreenAction(1, this.phaseState, this.urlState, this.codeState, this.statusState, this.timeState, coroutineScope, accountApi, androidAccountDevice);
                        composer.updateRememberedValue(action);
                        remembered = action;
                    }
                    IconButtonHost.button((Function0) remembered, null, false, null, null, null, null, null, ContactRecord.primaryActionContent, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) object;
                int changedFlags2 = ((Integer) object2).intValue();
                if (composer2.shouldExecute(changedFlags2 & 1, (changedFlags2 & 3) != 2)) {
                    CoroutineScope coroutineScope2 = this.callback;
                    boolean scopeChanged2 = composer2.changedInstance(coroutineScope2);
                    AccountApi accountApi2 = this.viewModel;
                    boolean apiChanged2 = scopeChanged2 | composer2.changedInstance(accountApi2);
                    AndroidAccountDevice androidAccountDevice2 = this.source;
                    boolean inputsChanged2 = apiChanged2 | composer2.changed(androidAccountDevice2);
                    Object remembered2 = composer2.rememberedValue();
                    if (inputsChanged2 || remembered2 == ComposerCompanion.empty) {
                        // Every other mode builds action kind 0 and shows the secondary content.
                        LinkScreenAction action2 = new LinkScreenAction(0, this.phaseState, this.urlState, this.codeState, this.statusState, this.timeState, coroutineScope2, accountApi2, androidAccountDevice2);
                        composer2.updateRememberedValue(action2);
                        remembered2 = action2;
                    }
                    IconButtonHost.button((Function0) remembered2, null, false, null, null, null, null, null, ContactRecord.secondaryActionContent, composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
