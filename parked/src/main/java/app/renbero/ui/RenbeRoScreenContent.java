/*
 * Composes one of two text buttons that start a sync, picked by mode. Mode 0 builds a
 * StartSyncAction with first argument 1 and shows ALT_BUTTON_CONTENT; any other mode passes 0 and
 * shows BUTTON_CONTENT. The click action captures eleven MutableStates, a coroutine scope, a
 * context, the app and the container, and is kept as a remembered value in the composer. It is
 * rebuilt only when the app, scope, context or container instance changes or the slot is empty;
 * the MutableState references are never checked.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.Composer;
import app.renbero.trust.MutableState;

import container.AppContainer;
import core.Unit;
import coroutines.CoroutineScope;
import functions.Function0;
import functions.Function2;
import material.IconButtonHost;

public final class RenbeRoScreenContent implements Function2 {
    public final int mode;
    public final RenbeRoApp app;
    public final CoroutineScope Ping;
    public final Context bestEffort;
    public final AppContainer other;
    public final MutableState subscribe;
    public final MutableState querying;
    public final MutableState state1;
    public final MutableState state2;
    public final MutableState state3;
    public final MutableState state4;
    public final MutableState state5;
    public final MutableState state6;
    public final MutableState state7;
    public final MutableState state8;
    public final MutableState state9;

    /**
     * Parameters shift onto fields: state1 and state2 become subscribe and querying, and stateN
     * for N from 3 to 11 lands in field state(N-2), for example state5 in state3. StartSyncAction
     * receives them back in the same order.
     */
    public RenbeRoScreenContent(int mode, MutableState state1, MutableState state2, MutableState state3, MutableState state4, MutableState state5, MutableState state6, MutableState state7, MutableState state8, MutableState state9, MutableState state10, MutableState state11, CoroutineScope coroutineScope, Context context, RenbeRoApp renbeRoApp, AppContainer appContainer) {
        this.mode = mode;
        this.app = renbeRoApp;
        this.Ping = coroutineScope;
        this.bestEffort = context;
        this.other = appContainer;
        this.subscribe = state1;
        this.querying = state2;
        this.state1 = state3;
        this.state2 = state4;
        this.state3 = state5;
        this.state4 = state6;
        this.state5 = state7;
        this.state6 = state8;
        this.state7 = state9;
        this.state8 = state10;
        this.state9 = state11;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        Composer composer = (Composer) obj;
        switch (mode) {
            case 0:
                {
                    int intValue = (Integer) obj2;
                    // The low flag bit, and whether the two lowest bits differ from 2, go to
                    // shouldExecute; when it returns false, skip is called and no button is
                    // emitted.
                    if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                        RenbeRoApp renbeRoApp = this.app;
                        boolean i = composer.changedInstance(renbeRoApp);
                        CoroutineScope scope = this.Ping;
                        // Change checks are combined with the non-short-circuit |, so
                        // changedInstance runs for all four objects on every composition.
                        boolean z = i | composer.changedInstance(scope);
                        Context context = bestEffort;
                        boolean z1 = z | composer.changedInstance(context);
                        AppContainer appContainer = other;
                        boolean z2 = z1 | composer.changedInstance(appContainer);
                        Object remembered = composer.rememberedValue();
                        // A new StartSyncAction with first argument 1 replaces the remembered one
                        // only on a changed instance or an empty slot; the new action is both
                        // stored and used right away.
                        if (z2 || remembered == ComposerCompanion.EMPTY) {
                            StartSyncAction action = new StartSyncAction(1, subscribe, querying, state1, state2, state3, state4, state5, state6, state7, state8, state9, scope, context, renbeRoApp, appContainer);
                            composer.updateRememberedValue(action);
                            remembered = action;
                        }
                        IconButtonHost.textButton((Function0) remembered, null, false, null, null, null, null, null, ContactRecord.ALT_BUTTON_CONTENT, composer, 805306368, 510);
                    } else {
                        composer.skip();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    int intValue = (Integer) obj2;
                    if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                        RenbeRoApp renbeRoApp = this.app;
                        boolean i = composer.changedInstance(renbeRoApp);
                        CoroutineScope scope = this.Ping;
                        boolean z = i | composer.changedInstance(scope);
                        Context context = bestEffort;
                        boolean z1 = z | composer.changedInstance(context);
                        AppContainer appContainer = other;
                        boolean z2 = z1 | composer.changedInstance(appContainer);
                        Object remembered = composer.rememberedValue();
                        if (z2 || remembered == ComposerCompanion.EMPTY) {
                            // Same as mode 0, except that the action's first argument is 0 and the
                            // button shows BUTTON_CONTENT.
                            StartSyncAction action = new StartSyncAction(0, subscribe, querying, state1, state2, state3, state4, state5, state6, state7, state8, state9, scope, context, renbeRoApp, appContainer);
                            composer.updateRememberedValue(action);
                            remembered = action;
                        }
                        IconButtonHost.textButton((Function0) remembered, null, false, null, null, null, null, null, ContactRecord.BUTTON_CONTENT, composer, 805306368, 510);
                    } else {
                        composer.skip();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
