/*
 * Composable lambda that serves three call sites through one class, with kind fixed by the
 * constructor used. Kind 0 forwards to ChatLoader.CircleScreen, kind 1 draws an icon button whose
 * click handler is remembered across recompositions, and kind 2 forwards to ChatLoader.InfoRow.
 * The untyped fields hold different types per kind, so render casts them according to kind, and a
 * field of the wrong type would fail with ClassCastException.
 */
package app.renbero.ui;

import base.UnitValue;
import components.FlagIconContent;
import functions.Function0;
import functions.Function2;
import app.browser.DispatchLambda;
import lambdas.ComposableBlock;
import lambdas.ComposeLambdaFactory;
import material.IconButtonHost;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.MutableState;
import transfer.TransferDetails;

public final class ComposeActionLambda implements Function2 {
    public final int kind;
    /**
     * This holds a Function0 for kinds 0 and 2 and a ChatCard for kind 1; label and payload vary
     * by kind the same way.
     */
    public final Object callback;
    public final Object label;
    public final boolean flag;
    public final Object payload;

    public ComposeActionLambda(Function0 function0, String str, boolean z, ComposableBlock content, int i) {
        this.kind = 0;
        this.callback = function0;
        this.label = str;
        this.flag = z;
        this.payload = content;
    }

    public ComposeActionLambda(ChatCard card, TransferDetails details, MutableState showMenu, boolean isOutgoing) {
        this.kind = 1;
        this.callback = card;
        this.label = details;
        this.payload = showMenu;
        this.flag = isOutgoing;
    }

    public ComposeActionLambda(String str, String str2, boolean z, Function0 function0, int i) {
        this.kind = 2;
        this.label = str;
        this.payload = str2;
        this.flag = z;
        this.callback = function0;
    }

    @Override
    public final Object render(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                // The nested call gets a fixed changed mask instead of changedArg.
                int flags = ComposerUtils.updateChangedFlags(3073);
                ComposableBlock payloadFn = (ComposableBlock) this.payload;
                ChatLoader.CircleScreen((Function0) this.callback, (String) this.label, this.flag, payloadFn, composer, flags);
                return UnitValue.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                // Skips the group when the composer reports no work, keeping the earlier button.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    ChatCard card = (ChatCard) this.callback;
                    boolean cardChanged = composer.changedInstance(card);
                    TransferDetails details = (TransferDetails) this.label;
                    // The handler is keyed only on the card and transfer details instances; the
                    // menu state and the flag do not cause it to be rebuilt.
                    boolean hasKey = cardChanged | composer.changedInstance(details);
                    Object value = composer.rememberedValue();
                    // EMPTY marks a slot that has nothing stored yet, so the first composition
                    // always builds the DispatchLambda.
                    if (hasKey || value == ComposerCompanion.EMPTY) {
                        value = new DispatchLambda(card, details, (MutableState) this.payload, 11);
                        composer.updateRememberedValue(value);
                    }
                    // The icon content receives the outgoing flag directly, so the icon can follow
                    // it without the click handler being rebuilt.
                    IconButtonHost.iconButton((Function0) value, null, false, null, null, null, ComposeLambdaFactory.create(2103593840, new FlagIconContent(this.flag, 2), composer), composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return UnitValue.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int flags = ComposerUtils.updateChangedFlags(1);
                boolean flag = this.flag;
                Function0 callback = (Function0) this.callback;
                ChatLoader.InfoRow((String) this.label, (String) this.payload, flag, callback, composer, flags);
                return UnitValue.INSTANCE;
            }
        }
    }
}
