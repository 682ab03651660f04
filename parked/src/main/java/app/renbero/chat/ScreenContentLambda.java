/*
 * Packs many small composable bodies into one Function2. Each instance holds a case number and one
 * Function0 callback, and invoke, called with a Composer and an Integer of changed flags, draws
 * the piece of UI chosen by that number and hands it the callback. Some cases forward straight to
 * a screen or button function; others first check whether the group may be skipped. Several draw a
 * button host whose content is another remembered instance, mostly of this class with a different
 * case number, so the callback reaches a nested button. The composer passed in is the only state
 * the branches touch, and every branch returns Unit.
 */
package app.renbero.chat;

import app.renbero.internal.StringResources;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.ButtonGroupLambda;
import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.OnboardingScreen;
import app.renbero.ui.screens.TransferScreenKt;

import arrangement.Arrangement;
import arrangement.ColumnMeasurePolicy;
import arrangement.ColumnPolicies;

import functions.Function0;
import functions.Function2;

import lambdas.ComposeLambdaFactory;

import lang.Unit;

import material.AppText;
import material.AppTypography;
import material.ButtonHost;
import material.ColorScheme;
import material.IconButtonHost;

import modifier.Alignments;
import modifier.ComposedModifier;
import modifier.EmptyModifier;
import modifier.UiModifier;

import node.ColumnLayout;
import node.LayoutNode;
import node.LayoutSetter;

import support.Intrinsics;

public final class ScreenContentLambda implements Function2 {

    /**
     * Values 0 to 28 have their own branches; any other number, such as 29 or -1, falls to the
     * final branch.
     */
    public final int caseId;
    /**
     * Handed on unchanged to a screen, button or nested instance in every branch; invoke itself
     * never calls it.
     */
    public final Function0 callback;

    /**
     * The first int is discarded, so this overload builds the same object as the two-argument one,
     * with the case number in its second position; (0, 5, f) and (f, 5) both store case 5.
     */
    public ScreenContentLambda(int ignored, int i, Function0 function0) {
        this.caseId = i;
        this.callback = function0;
    }

    public ScreenContentLambda(Function0 function0, int i) {
        this.caseId = i;
        this.callback = function0;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a Composer, and in the branches that test for skipping obj2 must be an
        // Integer, or the casts throw ClassCastException.
        Composer composer = (Composer) obj;
        switch (caseId) {
            case 0:
                // Forwarding branches ignore obj2 and pass the result of updateChangedFlags(1) as
                // flags, while the branches drawn inside a skippable group pass 0.
                int flags = ComposerUtils.updateChangedFlags(1);
                Wallet.showAddressResetWarning(this.callback, composer, flags);
                return Unit.INSTANCE;
            case 1:
                int flags2 = ComposerUtils.updateChangedFlags(1);
                ComposableSingletons.ActionButton(this.callback, composer, flags2);
                return Unit.INSTANCE;
            case 2:
                int flags3 = ComposerUtils.updateChangedFlags(1);
                AccountScreenKt.AccountSettingsScreen(this.callback, composer, flags3);
                return Unit.INSTANCE;
            case 3:
                // The low two bits of obj2 decide skipping: bit 0 and whether those bits differ
                // from 2 go to shouldExecute. So obj2 = 2 passes (0, false) and obj2 = 3 passes
                // (1, true); when it returns false, skipToGroupEnd runs and nothing is drawn.
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    // The button content is a remembered instance of case 7 under a fixed key, so
                    // the callback ends up in ActionButton inside the button. Cases 5, 9, 14, 19,
                    // 22 and 27 follow the same pattern, nesting cases 8, 10, 16, 20, 24 and 26.
                    ButtonHost.render(ComposableSingletons.lambda25, null, ComposeLambdaFactory.rememberLambda(890650829, new ScreenContentLambda(this.callback, 7), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 4:
                int flags4 = ComposerUtils.updateChangedFlags(1);
                // Same call as case 2; both case numbers lead to AccountSettingsScreen.
                AccountScreenKt.AccountSettingsScreen(this.callback, composer, flags4);
                return Unit.INSTANCE;
            case 5:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ButtonHost.render(ComposableSingletons.lambda52, null, ComposeLambdaFactory.rememberLambda(814192879, new ScreenContentLambda(this.callback, 8), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 6:
                int flags5 = ComposerUtils.updateChangedFlags(1);
                AccountScreenKt.toolbarScaffold(this.callback, composer, flags5);
                return Unit.INSTANCE;
            case 7:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 8:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 9:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ButtonHost.render(ComposableSingletons.lambda54, null, ComposeLambdaFactory.rememberLambda(-961224838, new ScreenContentLambda(this.callback, 10), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 10:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 11:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    // Cases 11, 12 and 18 use textButton and case 17 uses button; each passes the
                    // callback first, a different prebuilt content lambda, and null or false for
                    // the remaining options.
                    IconButtonHost.textButton(this.callback, null, false, null, null, null, ComposableSingletons.lambda124, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 12:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    IconButtonHost.textButton(this.callback, null, false, null, null, null, ComposableSingletons.lambda203, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 13:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    // Builds a column by hand: it opens, reuses or creates the layout node, sets
                    // it up through its setters, adds two texts and a button as children, then
                    // closes it with end(true).
                    EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
                    UiModifier paddedModifier = androidx.compose.foundation.layout.a_2.h(emptyModifier, 14);
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.columnPolicy(Arrangement.spacedBy(6), Alignments.START, composer, 6);
                    // The key hash and the current locals are read before the node is started;
                    // both are written into the node below.
                    int keyHash = composer.compoundKeyHash;
                    CompositionContext locals = composer.currentCompositionLocalMap();
                    UiModifier materialized = ComposedModifier.materialize(composer, paddedModifier);
                    LayoutNode constructor = ColumnLayout.CONSTRUCTOR;
                    // The node must be open before the setters run, because they apply to the node
                    // the composer currently has open. createNode runs only while inserting;
                    // otherwise useNode takes up the existing node.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(constructor);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.SET_MEASURE_POLICY, measurePolicy);
                    ComposerUtils.set(composer, ColumnLayout.SET_COMPOSITION_LOCALS, locals);
                    LayoutSetter setKeyHash = ColumnLayout.SET_COMPOSITE_KEY_HASH;
                    // The key hash is written only when the node is new or the remembered value
                    // differs from the current hash, so an unchanged hash causes no write on
                    // recomposition.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                    }
                    ComposerUtils.set(composer, ColumnLayout.SET_MODIFIER, materialized);
                    // Both texts take their styles from the ColorScheme consumed from
                    // AppTypography.current, the title style here and the body style in the next
                    // line, so they follow whatever that local provides.
                    AppText.text(StringResources.get(2131821834, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) composer.consume(AppTypography.current)).titleStyle, composer, 0, 0, 65534);
                    AppText.text(StringResources.get(2131821796, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) composer.consume(AppTypography.current)).bodyStyle, composer, 0, 0, 65534);
                    // The callback goes to this button, the column's last child.
                    IconButtonHost.button(this.callback, androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), false, null, null, null, null, null, ComposableSingletons.lambda154, composer, 805306416, 508);
                    // Pairs with startReusableNode above; the drawing path always reaches it after
                    // the three children are added.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 14:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ButtonHost.render(ComposableSingletons.lambda224, null, ComposeLambdaFactory.rememberLambda(1286737015, new ScreenContentLambda(this.callback, 16), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 15:
                int flags6 = ComposerUtils.updateChangedFlags(1);
                TransferScreenKt.showTransferScreen(this.callback, composer, flags6);
                return Unit.INSTANCE;
            case 16:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 17:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    IconButtonHost.button(this.callback, null, false, null, null, null, null, null, ComposableSingletons.lambda237, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 18:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    IconButtonHost.textButton(this.callback, null, false, null, null, null, ComposableSingletons.lambda238, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 19:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ButtonHost.render(ComposableSingletons.lambda239, null, ComposeLambdaFactory.rememberLambda(-744957015, new ScreenContentLambda(this.callback, 20), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 20:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 21:
                int flags7 = ComposerUtils.updateChangedFlags(1);
                AccountScreenKt.TransferScreen(this.callback, composer, flags7);
                return Unit.INSTANCE;
            case 22:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ButtonHost.render(ComposableSingletons.lambda243, null, ComposeLambdaFactory.rememberLambda(885280727, new ScreenContentLambda(this.callback, 24), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 23:
                int flags8 = ComposerUtils.updateChangedFlags(1);
                AccountScreenKt.ScreenWithBack(this.callback, composer, flags8);
                return Unit.INSTANCE;
            case 24:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 25:
                int flags9 = ComposerUtils.updateChangedFlags(1);
                OnboardingScreen.OnboardingContent(this.callback, composer, flags9);
                return Unit.INSTANCE;
            case 26:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 27:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ButtonHost.render(ComposableSingletons.lambda251, null, ComposeLambdaFactory.rememberLambda(667635450, new ScreenContentLambda(this.callback, 26), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 28:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.callback, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                if (composer.shouldExecute(((Integer) obj2) & 1, (((Integer) obj2) & 3) != 2)) {
                    // Unlike the other button hosts, this one nests a ButtonGroupLambda built with
                    // case 1 instead of an instance of this class.
                    ButtonHost.render(ComposableSingletons.lambda286, null, ComposeLambdaFactory.rememberLambda(-438749945, new ButtonGroupLambda(this.callback, 1), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
