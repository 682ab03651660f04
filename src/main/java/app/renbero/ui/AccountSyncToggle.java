/*
 * Handles two kinds of event. Kind 0 takes the cellular upload switch value, stores it in the flag
 * state, passes it with the app preferences to a helper and shows a message naming the chosen
 * network mode. Any other kind applies an identity secret to the app, then sets the flag to true
 * and increases a counter.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.trust.MutableState;
import app.renbero.ui.screens.TransferScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.sorting.IdentitySecret;
import kotlin.jvm.internal.Intrinsics;

public final class AccountSyncToggle implements Function1 {
    public final int kind;
    public final RenbeRoApp app;
    public final MutableState flagState;
    public final MutableState valueState;

    public AccountSyncToggle(RenbeRoApp renbeRoApp, MutableState flagState, MutableState valueState, int kind) {
        this.kind = kind;
        this.app = renbeRoApp;
        this.flagState = flagState;
        this.valueState = valueState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Boolean enabled = (Boolean) obj;
                boolean enabledValue = enabled;
                // The state is updated first; the preference helper then gets the same value under
                // the cellular key.
                this.flagState.setValue(enabled);
                org.bouncycastle.jcajce.provider.digest.a_2.m(this.app.getSettings().preferences, "account_files_sync_cellular_v1",
                        enabledValue);
                String message = enabledValue
                        ? "Файлы будут загружаться и через мобильный интернет."
                        : "Файлы будут загружаться только по Wi-Fi.";
                this.valueState.setValue(message);
                return Unit.INSTANCE;
            }
            default: {
                RenbeRoApp renbeRoApp = this.app;
                MutableState flagState = this.flagState;
                MutableState counterState = this.valueState;
                IdentitySecret secret = (IdentitySecret) obj;
                Intrinsics.checkNotNullParameter(secret, "secret");
                // Applying the secret holds the app object's monitor, so it cannot overlap with
                // other code that synchronizes on the same app.
                synchronized (renbeRoApp) {
                    renbeRoApp.applySecret(secret);
                }
                flagState.setValue(Boolean.TRUE);
                // The counter goes up by one for each applied secret, for example from 4 to 5,
                // even when the same secret is applied again.
                counterState.setValue(TransferScreenKt.readInt(counterState) + 1);
                return Unit.INSTANCE;
            }
        }
    }
}
