/*
 * Supplies the composable body that places one link button whose click runs a
 * BrowserLinkEffectAction. The action captures seven mutable states plus a coroutine scope,
 * context, app instance and account API. It is kept in a remembered composer slot and passed to
 * IconButtonHost.button with a fixed label.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import base.Unit;
import coroutines.CoroutineScope;
import functions.Function0;
import functions.Function2;
import material.IconButtonHost;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.MutableState;
import app.renbero.sync.AccountApi;

/**
 * Draws the browser link button. Its click action is remembered and only rebuilt
 * when the scope, context, app or account changes.
 */
public final class BrowserLinkEffectContent implements Function2 {
    public final RenbeRoApp $app;
    public final Context $context;
    public final MutableState $inviteState;
    public final MutableState $isSharingLinkState;
    public final MutableState $isSharingTextState;
    public final MutableState $isTextReceivedState;
    public final MutableState $isTextSentState;
    public final MutableState $recentLinkState;
    public final MutableState $sharedTextState;
    /**
     * Despite the names, $state holds the AccountApi and $viewModel below holds the
     * CoroutineScope; both are among the four objects that decide whether the action is rebuilt.
     */
    public final AccountApi $state;
    public final CoroutineScope $viewModel;

    public BrowserLinkEffectContent(MutableState isSharingTextState, MutableState inviteState, MutableState isSharingLinkState, MutableState isTextSentState, MutableState sharedTextState, MutableState recentLinkState, MutableState isTextReceivedState, CoroutineScope coroutineScope, Context context, RenbeRoApp renbeRoApp, AccountApi accountApi) {
        this.$viewModel = coroutineScope;
        this.$context = context;
        this.$app = renbeRoApp;
        this.$state = accountApi;
        this.$isSharingTextState = isSharingTextState;
        this.$inviteState = inviteState;
        this.$isSharingLinkState = isSharingLinkState;
        this.$isTextSentState = isTextSentState;
        this.$sharedTextState = sharedTextState;
        this.$recentLinkState = recentLinkState;
        this.$isTextReceivedState = isTextReceivedState;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int intValue = (Integer) o1;
        // The button is emitted only when composer.P accepts the flag bits. A word of 2 makes the
        // second test false and leads to composer.S.
        if (composer.P(intValue & 1, (intValue & 3) != 2)) {
            CoroutineScope viewModel = this.$viewModel;
            Context context = this.$context;
            RenbeRoApp app = this.$app;
            AccountApi state = this.$state;
            // The seven MutableState objects are not part of this check. A pass with new state
            // objects but the same four keys therefore keeps the earlier action and the states it
            // captured. The bitwise | runs all four composer.i calls on every pass.
            boolean changed = composer.i(viewModel) | composer.i(context) | composer.i(app) | composer.i(state);
            Object remembered = composer.M();
            if (changed || remembered == ComposerCompanion.EMPTY) {
                BrowserLinkEffectAction action = new BrowserLinkEffectAction(this.$isSharingTextState, this.$inviteState, this.$isSharingLinkState, this.$isTextSentState, this.$sharedTextState, this.$recentLinkState, this.$isTextReceivedState, viewModel, context, app, state);
                composer.h0(action);
                remembered = action;
            }
            IconButtonHost.button((Function0) remembered, null, false, null, null, null, null, null, SharedComposables.linkButtonLabel, composer, 805306368, 510);
        } else {
            composer.S();
        }
        return Unit.INSTANCE;
    }
}
