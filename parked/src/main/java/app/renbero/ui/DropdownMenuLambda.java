/*
 * Provides the content of dropdown menus and padded screen bodies through one ContentFunction3
 * class. The `variant` field, set by the constructor, picks the branch in `invoke`, which receives
 * a scope receiver, the composer and an Integer of change flags. Each branch skips through
 * `skipToGroupEnd` when `shouldExecute` returns false. Click handlers are remembered in the
 * composer and rebuilt only when their keyed callbacks or objects change, and the menu variants
 * hand one shared MutableState to every item's handler. Variant 0 builds chat-session menu items,
 * 1 a padded lazy list, 2 a chat input bound to typography preferences, and 3 the actions for an
 * outgoing transfer.
 */
package app.renbero.ui;

import app.chat.DispatchLambda;
import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.shared.ui.TypographyFontFamily;
import app.renbero.chat.ChatUiCallbacks;
import app.renbero.internal.ComposeButtonKt;
import common.StringResources;
import composable.ComposableIcon;
import composable.ComposeLambdaFactory;
import core.Unit;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import jvm.Intrinsics;
import layout.Arrangement;
import layout.BoxScope;
import layout.CardScope;
import layout.PaddingValues;
import layout.SpacingSpec;
import material.DropdownMenuItemHost;
import modifier.ModifierChain;
import app.renbero.trust.BooleanState;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.sorting.ChatSession;
import app.renbero.help.TypographyPreferences;
import text.CancelAction;
import app.renbero.transfer.OutgoingTransferSummary;

import java.util.List;

public final class DropdownMenuLambda implements ContentFunction3 {
    /**
     * The value is 0 to 3; `invoke` handles 3 in its default branch.
     */
    public final int variant;
    /**
     * The five fields are untyped and reused with different meanings per constructor. `textState`,
     * for example, is a MutableState in variants 0, 2 and 3 but a Function0 in variant 1.
     */
    public final Object model;
    public final Object secondaryState;
    public final Object action;
    public final Object textState;
    public final Object onDismiss;

    /**
     * Variant 0 takes `model` as the first chat and `action` as an optional second chat that may
     * be null. Both MutableStates are shared by the two menu items.
     */
    public DropdownMenuLambda(ChatSession model, ChatUiCallbacks secondaryState, ChatSession action, MutableState textState, MutableState onDismiss) {
        this.variant = 0;
        this.model = model;
        this.secondaryState = secondaryState;
        this.action = action;
        this.textState = textState;
        this.onDismiss = onDismiss;
    }

    /**
     * Variant 1 takes five callbacks, which `invoke` passes to DispatchLambda in the order model,
     * action, secondaryState, textState, onDismiss.
     */
    public DropdownMenuLambda(Function0 model, Function0 action, Function0 secondaryState, Function0 textState, Function0 onDismiss) {
        this.variant = 1;
        this.model = model;
        this.action = action;
        this.secondaryState = secondaryState;
        this.textState = textState;
        this.onDismiss = onDismiss;
    }

    /**
     * Variant 2 takes `model` as the list given to ChatInput and `action` as the app object.
     * `textState` is the input text, `onDismiss` a Boolean flag, and `secondaryState` the
     * TypographyPreferences state.
     */
    public DropdownMenuLambda(List model, RenbeRoApp action, MutableState textState, MutableState onDismiss, MutableState secondaryState) {
        this.variant = 2;
        this.model = model;
        this.action = action;
        this.textState = textState;
        this.onDismiss = onDismiss;
        this.secondaryState = secondaryState;
    }

    /**
     * Variant 3 takes the transfer as `model`. `invoke` reads `action`, `secondaryState` and
     * `onDismiss` as the resume, manage and cancel callbacks, and passes `textState` to each
     * item's handler.
     */
    public DropdownMenuLambda(OutgoingTransferSummary model, Function0 action, Function0 secondaryState, Function0 onDismiss, MutableState textState) {
        this.variant = 3;
        this.model = model;
        this.action = action;
        this.secondaryState = secondaryState;
        this.onDismiss = onDismiss;
        this.textState = textState;
    }

    @Override
    public final Object invoke(Object receiver, Object composerArg, Object flagsArg) {
        switch (this.variant) {
            case 0:
                CardScope DropdownMenu = (CardScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = ((Integer) flagsArg).intValue();
                Intrinsics.checkNotNullParameter(DropdownMenu, "$this$DropdownMenu");
                // The mask here is 17 instead of 3, so the skip test looks at bits 0 and 4. Flags
                // 16 give false, while flags 0 or 17 give true.
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    ComposableIcon icon = ComposableSingletons.lambda136;
                    ChatSession chat = (ChatSession) this.model;
                    boolean chatChanged = composer.changedInstance(chat);
                    ChatUiCallbacks callbacks = (ChatUiCallbacks) this.secondaryState;
                    boolean changed = chatChanged | composer.changedInstance(callbacks);
                    Object value = composer.rememberedValue();
                    EmptyMarker empty = ComposerCompanion.Empty;
                    MutableState textState = (MutableState) this.textState;
                    MutableState remap = (MutableState) this.onDismiss;
                    // The first item's handler is keyed on the first chat and the callbacks. The
                    // two state holders are captured but are not keys.
                    if (changed || value == empty) {
                        value = new ClearInputAction(chat, callbacks, textState, remap, 0);
                        composer.updateRememberedValue(value);
                    }
                    DropdownMenuItemHost.DropdownMenuItem(icon, (Function0) value, null, false, null, null, composer, 6, 508);
                    ChatSession chat2 = (ChatSession) this.action;
                    // A null second chat yields an empty group under -897304371. Otherwise group
                    // -897304370 holds a second item built the same way, with ClearInputAction's
                    // last argument 1 instead of 0.
                    if (chat2 == null) {
                        composer.startReplaceGroup(-897304371);
                    } else {
                        composer.startReplaceGroup(-897304370);
                        ComposableIcon lambda = ComposableSingletons.lambda137;
                        boolean changed2 = composer.changedInstance(chat2) | composer.changedInstance(callbacks);
                        Object value2 = composer.rememberedValue();
                        if (changed2 || value2 == empty) {
                            value2 = new ClearInputAction(chat2, callbacks, textState, remap, 1);
                            composer.updateRememberedValue(value2);
                        }
                        DropdownMenuItemHost.DropdownMenuItem(lambda, (Function0) value2, null, false, null, null, composer, 6, 508);
                    }
                    // Closes whichever of the two groups was opened above.
                    composer.end(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                BoxScope padding = (BoxScope) receiver;
                Composer composer2 = (Composer) composerArg;
                int flags2 = ((Integer) flagsArg).intValue();
                Intrinsics.checkNotNullParameter(padding, "padding");
                // If the caller left bits 1 and 2 clear, the composer is asked about the padding:
                // a change sets 4 and no change sets 2. For example, incoming flags 1 become 3 or
                // 5.
                if ((flags2 & 6) == 0) {
                    flags2 |= composer2.changed(padding) ? 4 : 2;
                }
                // The mask 19 covers bits 0, 1 and 4. The value 18 means bit 4 is set and the
                // padding is unchanged (2), which makes the second argument false.
                if (composer2.shouldExecute(flags2 & 1, (flags2 & 19) != 18)) {
                    ModifierChain m = androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, padding);
                    float inset = 16;
                    // The list gets 16 of inner padding on every side and 10 between items.
                    PaddingValues padding2 = new PaddingValues(inset, inset, inset, inset);
                    SpacingSpec horizontalArrangement = Arrangement.spacedBy(10);
                    Function0 action = (Function0) this.model;
                    boolean changed3 = composer2.changed(action);
                    Function0 secondaryState = (Function0) this.action;
                    boolean changed4 = changed3 | composer2.changed(secondaryState);
                    Function0 textState2 = (Function0) this.secondaryState;
                    boolean changed5 = changed4 | composer2.changed(textState2);
                    Function0 textState3 = (Function0) this.textState;
                    boolean changed6 = changed5 | composer2.changed(textState3);
                    Function0 onDismiss = (Function0) this.onDismiss;
                    boolean changed7 = changed6 | composer2.changed(onDismiss);
                    Object value3 = composer2.rememberedValue();
                    // The list builder is rebuilt when any of the five callbacks changes, compared
                    // through `changed` rather than `changedInstance`.
                    if (changed7 || value3 == ComposerCompanion.Empty) {
                        value3 = new DispatchLambda(action, secondaryState, textState2, textState3, onDismiss, 5);
                        composer2.updateRememberedValue(value3);
                    }
                    ComposeButtonKt.LazyList(24960, 490, composer2, (Function1) value3, null, m, null, null, horizontalArrangement, padding2, null, false);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                BoxScope outerPadding = (BoxScope) receiver;
                Composer composer3 = (Composer) composerArg;
                int flags3 = ((Integer) flagsArg).intValue();
                Intrinsics.checkNotNullParameter(outerPadding, "padding");
                if ((flags3 & 6) == 0) {
                    flags3 |= composer3.changed(outerPadding) ? 4 : 2;
                }
                if (composer3.shouldExecute(flags3 & 1, (flags3 & 19) != 18)) {
                    MutableState textState4 = (MutableState) this.textState;
                    // The text, the flag and both typography fields are read on every pass and
                    // passed straight to ChatInput.
                    String value4 = (String) textState4.getValue();
                    boolean booleanValue = ((Boolean) ((MutableState) this.onDismiss).getValue()).booleanValue();
                    String composeString = StringResources.stringResource(R.string.compose_hint_message, composer3);
                    BooleanState state = (MutableState) this.secondaryState;
                    // `getValue` is called twice here, and both fields come from the same
                    // preferences state.
                    TypographyFontFamily fontFamily = ((TypographyPreferences) state.getValue()).chatFontFamily;
                    int scalePercent = ((TypographyPreferences) state.getValue()).chatScalePercent;
                    ModifierChain m2 = androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, outerPadding);
                    Object remembered = composer3.rememberedValue();
                    EmptyMarker empty3 = ComposerCompanion.Empty;
                    // The FieldSetter wrapping the text state has no keys, so it is built once and
                    // kept while its slot stays filled.
                    if (remembered == empty3) {
                        remembered = new FieldSetter(textState4, 9);
                        composer3.updateRememberedValue(remembered);
                    }
                    RenbeRoApp model = (RenbeRoApp) this.action;
                    boolean changed8 = composer3.changedInstance(model);
                    Object value5 = composer3.rememberedValue();
                    // The ChatInputAction is keyed only on the app object, so the text state
                    // captured at its first build is kept.
                    if (changed8 || value5 == empty3) {
                        value5 = new ChatInputAction(model, textState4, 3);
                        composer3.updateRememberedValue(value5);
                    }
                    AccountScreenKt.ChatInput((List) this.model, null, value4, (Function1) remembered, (Function0) value5, booleanValue, composeString, m2, null, null, null, null, null, null, null, null, null, null, null, null, null, null, fontFamily, scalePercent, null, composer3, 3072, 0, 41942786);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                final CardScope DropdownMenu2 = (CardScope) receiver;
                Composer composer4 = (Composer) composerArg;
                int flags4 = ((Integer) flagsArg).intValue();
                Intrinsics.checkNotNullParameter(DropdownMenu2, "$this$DropdownMenu");
                if (composer4.shouldExecute(flags4 & 1, (flags4 & 17) != 16)) {
                    final OutgoingTransferSummary transfer = (OutgoingTransferSummary) this.model;
                    // Resume is offered only when `canResumeTransferFromSource` accepts the
                    // transfer's lifecycle and failure. Otherwise an empty group under a different
                    // key is opened.
                    if (AccountScreenKt.canResumeTransferFromSource(transfer.lifecycle, transfer.failure)) {
                        composer4.startReplaceGroup(-1063783458);
                        ComposableIcon lambda2 = ComposableSingletons.lambda329;
                        Function0 onResume = (Function0) this.action;
                        boolean changed9 = composer4.changed(onResume);
                        Object value6 = composer4.rememberedValue();
                        EmptyMarker empty4 = ComposerCompanion.Empty;
                        MutableState remap2 = (MutableState) this.textState;
                        if (changed9 || value6 == empty4) {
                            value6 = new FlagResetAction(onResume, remap2, 12);
                            composer4.updateRememberedValue(value6);
                        }
                        DropdownMenuItemHost.DropdownMenuItem(lambda2, (Function0) value6, null, false, null, null, composer4, 6, 508);
                    } else {
                        composer4.startReplaceGroup(-1093881358);
                    }
                    // Closes the resume group from either branch before the items that are always
                    // present.
                    composer4.end(false);
                    // The manage and cancel items are always shown. Each handler wraps its
                    // callback with the shared `textState` and is rebuilt when that callback
                    // changes.
                    ComposableIcon lambda3 = ComposableSingletons.lambda330;
                    Function0 onManage = (Function0) this.secondaryState;
                    boolean changed10 = composer4.changed(onManage);
                    Object value7 = composer4.rememberedValue();
                    EmptyMarker empty5 = ComposerCompanion.Empty;
                    MutableState remap3 = (MutableState) this.textState;
                    if (changed10 || value7 == empty5) {
                        value7 = new FlagResetAction(onManage, remap3, 13);
                        composer4.updateRememberedValue(value7);
                    }
                    DropdownMenuItemHost.DropdownMenuItem(lambda3, (Function0) value7, null, false, null, null, composer4, 6, 508);
                    // The cancel item's icon is a remembered lambda built from the transfer,
                    // unlike the fixed icons of the other two items.
                    ComposableIcon icon2 = ComposeLambdaFactory.rememberLambda(-2005950103, new CancelAction(transfer, 17), composer4);
                    Function0 cancelTransfer = (Function0) this.onDismiss;
                    boolean changed11 = composer4.changed(cancelTransfer);
                    Object value8 = composer4.rememberedValue();
                    EmptyMarker empty6 = ComposerCompanion.Empty;
                    MutableState remap4 = (MutableState) this.textState;
                    if (changed11 || value8 == empty6) {
                        value8 = new FlagResetAction(cancelTransfer, remap4, 14);
                        composer4.updateRememberedValue(value8);
                    }
                    DropdownMenuItemHost.DropdownMenuItem(icon2, (Function0) value8, null, false, null, null, composer4, 6, 508);
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
