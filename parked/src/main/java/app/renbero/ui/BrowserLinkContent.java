/*
 * Builds the browser link screen and its overflow menu as three-argument composable lambdas,
 * switching on the variant the constructor set. Variant 0 takes padding, composer and flags,
 * creates a scrolling column node, and adds sections chosen from the current BrowserLinkState in
 * the invite state: title, invite card and entry row, code cards, status line, details, notice,
 * and connect or disconnect buttons. The menu variant takes a ColumnScope and adds up to four
 * dropdown items whose clicks wrap the given actions together with the invite state. Click
 * handlers sit in remembered composer slots and are rebuilt only when the objects they capture
 * report a change.
 */
package app.renbero.ui;

import app.renbero.dedup.FunctionReferenceAdapter;
import app.renbero.online.AndroidBrowserLinkPhase;
import base.Function;
import base.Unit;
import app.renbero.internal.ScrollStateUtils;
import compose.StringResources;
import composable.ComposableLambda;
import composable.ComposableLambdas;
import functions.Function0;
import functions.Function1;
import functions.Function3;
import internal.Intrinsics;
import layout.Arrangements;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.ColumnScope;
import layout.PaddingValues;
import material.AppText;
import material.ColorScheme;
import material.ColorSchemeLocals;
import material.IconButtonHost;
import material.MenuItems;
import material.TextFields;
import material.Typography;
import material.TypographyLocals;
import node.NodeFactory;
import node.NodeSetter;
import node.UiNodeCompanion;
import platform.PlatformHandle;
import references.ActionReference;
import reflect.KFunction;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import runtime.CompositionLocalMap;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import runtime.ProvidableCompositionLocal;
import runtime.Updater;
import shared.CodeCardContent;
import shared.CopyableCodeCard;
import shared.StateToggleAction;
import shared.ViewModelCardContent;
import strings.StringsKt;
import text.TextStyle;
import ui.Alignments;
import ui.Modifier;
import ui.ModifierCompanion;
import ui.ModifierMaterializer;
import app.signaling.BrowserLinkState;
import app.signaling.BrowserLinkViewModel;

/**
 * Variant 0 lays out the browser link screen inside the given padding;
 * any other variant fills a dropdown menu with its items.
 */
public final class BrowserLinkContent implements Function3 {
    /**
     * Set only by a constructor: the three-action constructor gives 1 and the view-model
     * constructor gives 0. invoke treats every value other than 0 as the menu.
     */
    public final int variant;
    public final boolean $autoSend;
    public final boolean $hasManagePermission;
    public final MutableState $inviteState;
    public final MutableState $isEnableQrScannerState;
    public final boolean $showTrustOptions;
    /**
     * Holds the BrowserLinkViewModel in variant 0 but the first menu action, a Function0, in
     * variant 1. invoke casts it to the type its own variant expects.
     */
    public final Object $viewModel;
    /**
     * Holds the PlatformHandle given to the copyable code card in variant 0, and the third menu
     * action in variant 1.
     */
    public final Object $inviteStateParam;
    /**
     * Holds the Function1 passed to ConnectedAction in variant 0, and the second menu action in
     * variant 1.
     */
    public final Function $onShowChooserChanged;

    /**
     * Menu constructor. The three Function0 actions go into fields shared with the screen variant,
     * so only the default branch of invoke may read them.
     */
    public BrowserLinkContent(boolean showTrustOptions, Function0 firstAction, Function0 secondAction, Function0 thirdAction, boolean hasManagePermission, MutableState inviteState, boolean autoSend, MutableState isEnableQrScannerState) {
        this.variant = 1;
        this.$showTrustOptions = showTrustOptions;
        this.$viewModel = firstAction;
        this.$onShowChooserChanged = secondAction;
        this.$inviteStateParam = thirdAction;
        this.$hasManagePermission = hasManagePermission;
        this.$inviteState = inviteState;
        this.$autoSend = autoSend;
        this.$isEnableQrScannerState = isEnableQrScannerState;
    }

    /**
     * Screen constructor. The Function1 and PlatformHandle go into the generic Function and Object
     * fields that the menu variant also uses.
     */
    public BrowserLinkContent(boolean showTrustOptions, BrowserLinkViewModel viewModel, boolean hasManagePermission, Function1 onShowChooserChanged, MutableState inviteState, boolean autoSend, MutableState isEnableQrScannerState, PlatformHandle inviteStateParam) {
        this.variant = 0;
        this.$showTrustOptions = showTrustOptions;
        this.$viewModel = viewModel;
        this.$hasManagePermission = hasManagePermission;
        this.$onShowChooserChanged = onShowChooserChanged;
        this.$inviteState = inviteState;
        this.$autoSend = autoSend;
        this.$isEnableQrScannerState = isEnableQrScannerState;
        this.$inviteStateParam = inviteStateParam;
    }

    @Override
    public final Object invoke(Object o1, Object o2, Object o3) {
        switch (this.variant) {
            case 0:
                {
                    PaddingValues padding = (PaddingValues) o1;
                    Composer composer = (Composer) o2;
                    int intValue = (Integer) o3;
                    // Throws on a null padding before any composer call, so a bad call starts no
                    // node.
                    Intrinsics.checkNotNullParameter(padding, "padding");
                    // When neither bit 2 nor bit 4 is set, the flag word is completed from
                    // composer.g(padding): 4 when it returns true, 2 otherwise.
                    if ((intValue & 6) == 0) {
                        intValue |= composer.g(padding) ? 4 : 2;
                    }
                    // Worked cases: starting from 0 with a true result gives 4, and 4 & 0x13 is 0,
                    // so the body runs. A word of 18 keeps its bits, and 18 & 0x13 equals 18, so
                    // composer.S runs instead.
                    if (composer.P(intValue & 1, (intValue & 0x13) != 18)) {
                        ModifierCompanion modifier = ModifierCompanion.INSTANCE;
                        // The padding is applied first, then vertical scrolling with a scroll
                        // state remembered in this composer, then a_2.h with 16. The measure
                        // policy spaces children by 12 and aligns them with
                        // Alignments.horizontalAlignment.
                        Modifier columnModifier = androidx.compose.foundation.layout.a_2.h(ScrollStateUtils.verticalScroll(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,
                                padding), ScrollStateUtils.rememberScrollState(composer)), 16);
                        ColumnMeasurePolicy measurePolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.spacedBy(12), Alignments.horizontalAlignment, composer, 6);
                        // keyHash is read from the composer before the node starts. It is written
                        // to the node only when composer.O is true or the remembered value differs
                        // from it.
                        int keyHash = composer.P;
                        CompositionLocalMap localMap = composer.m();
                        Modifier materialized = ModifierMaterializer.materialize(composer, columnModifier);
                        NodeFactory factory = UiNodeCompanion.nodeFactory;
                        composer.a0();
                        // composer.O chooses between building a node from the factory and calling
                        // k0. The measure policy, local map and modifier setters follow in both
                        // cases.
                        if (composer.O) {
                            composer.l(factory);
                        } else {
                            composer.k0();
                        }
                        Updater.x(composer, UiNodeCompanion.setMeasurePolicy, measurePolicy);
                        Updater.x(composer, UiNodeCompanion.setLocalMap, localMap);
                        NodeSetter setKeyHash = UiNodeCompanion.setKeyHash;
                        if (composer.O || !Intrinsics.areEqual(composer.M(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                        }
                        Updater.x(composer, UiNodeCompanion.setModifier, materialized);
                        String title = StringResources.stringResource(2131820621, composer);
                        ProvidableCompositionLocal typographyLocal = TypographyLocals.localTypography;
                        // The title uses field k of the current Typography, while the invite field
                        // below uses field l.
                        AppText.text(title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.k(typographyLocal)).k, composer,
                                0, 0, 65534);
                        BrowserLinkViewModel viewModel = (BrowserLinkViewModel) this.$viewModel;
                        MutableState inviteState = this.$inviteState;
                        boolean showTrustOptions = this.$showTrustOptions;
                        // With trust options hidden, a full-width card shows LinkCardContent with
                        // the auto-send flag. Otherwise only an X key is emitted, so both branches
                        // end at the same composer.p(false).
                        if (!showTrustOptions) {
                            composer.X(-1870081018);
                            IconButtonHost.card(androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), null, null, null,
                                    ComposableLambdas.rememberComposableLambda(1618263336, new LinkCardContent(this.$autoSend, viewModel, inviteState), composer), composer, 196614, 30);
                        } else {
                            composer.X(-1872969939);
                        }
                        composer.p(false);
                        EmptyMarker empty = ComposerCompanion.EMPTY;
                        boolean hasManagePermission = this.$hasManagePermission;
                        MutableState isEnableQrScannerState = this.$isEnableQrScannerState;
                        // The invite entry group, with its text field, accept button and options
                        // button, is added only while trust options are hidden.
                        if (!showTrustOptions) {
                            composer.X(-1868009443);
                            String inviteInput = ((BrowserLinkState) inviteState.getValue()).inviteInput;
                            // The setter reference is rebuilt when composer.i reports the view
                            // model changed or the slot is still EMPTY. It is stored back with h0
                            // so later passes reuse it; the accept reference below follows the
                            // same rule.
                            boolean viewModelChanged = composer.i(viewModel);
                            Object setInviteInput = composer.M();
                            if (viewModelChanged || setInviteInput == empty) {
                                setInviteInput = new FunctionReferenceAdapter(1, viewModel, BrowserLinkViewModel.class, "setInviteInput",
                                        "setInviteInput(Ljava/lang/String;)V", 0, 12);
                                composer.h0(setInviteInput);
                            }
                            KFunction setInviteInputFunction = (KFunction) setInviteInput;
                            Modifier fieldModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                            TextStyle bodyStyle = ((Typography) composer.k(typographyLocal)).l;
                            TextFields.outlinedTextField(inviteInput, (Function1) setInviteInputFunction, fieldModifier, false, bodyStyle, SharedComposables.inviteFieldLabel, null, SharedComposables.inviteFieldDecoration, null, null, null, false,
                                    0, 3, null, null, composer, 1573248, 805306752, 7860120);
                            boolean viewModelChangedForAccept = composer.i(viewModel);
                            Object acceptInvite = composer.M();
                            if (viewModelChangedForAccept || acceptInvite == empty) {
                                ActionReference reference = new ActionReference(0, viewModel, BrowserLinkViewModel.class, "acceptInvite", "acceptInvite()V", 0, 13);
                                composer.h0(reference);
                                acceptInvite = reference;
                            }
                            KFunction acceptInviteFunction = (KFunction) acceptInvite;
                            // Accept is enabled only without manage permission and when
                            // StringsKt.H returns false for the current input. For example, with
                            // hasManagePermission true it stays disabled whatever was typed.
                            boolean canAccept = !hasManagePermission && !StringsKt.H(((BrowserLinkState) inviteState.getValue()).inviteInput);
                            Modifier buttonModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                            IconButtonHost.button((Function0) acceptInviteFunction, buttonModifier, canAccept, null, null, null, null, null, SharedComposables.acceptInviteLabel, composer, 805306416, 504);
                            // The toggle is built only while the slot is EMPTY and then reused,
                            // keeping the isEnableQrScannerState object captured when it was
                            // built.
                            Object toggleOptions = composer.M();
                            if (toggleOptions == empty) {
                                toggleOptions = new StateToggleAction(isEnableQrScannerState, 14);
                                composer.h0(toggleOptions);
                            }
                            IconButtonHost.secondaryButton((Function0) toggleOptions, androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), false, null, null,
                                    null, null, SharedComposables.optionsButtonLabel, composer, 805306422, 508);
                            composer.p(false);
                        } else {
                            composer.X(-1872969939);
                            composer.p(false);
                        }
                        // This second card needs both a true value in isEnableQrScannerState and
                        // hidden trust options. It carries the manage-permission flag rather than
                        // auto-send.
                        if ((Boolean) isEnableQrScannerState.getValue() && !showTrustOptions) {
                            composer.X(-1866921932);
                            IconButtonHost.card(androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), null, null, null,
                                    ComposableLambdas.rememberComposableLambda(-834071056, new LinkCardContent(viewModel, hasManagePermission, inviteState), composer), composer, 196614, 30);
                        } else {
                            composer.X(-1872969939);
                        }
                        composer.p(false);
                        // The share code card and the peer code card each appear only when
                        // StringsKt.H returns false for their code, whatever the trust option flag
                        // is.
                        if (!StringsKt.H(((BrowserLinkState) inviteState.getValue()).shareCode)) {
                            composer.X(-1865650467);
                            IconButtonHost.card(androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), null, null, null,
                                    ComposableLambdas.rememberComposableLambda(876579791, new CopyableCodeCard((PlatformHandle) this.$inviteStateParam, inviteState, viewModel, hasManagePermission), composer), composer, 196614, 30);
                        } else {
                            composer.X(-1872969939);
                        }
                        composer.p(false);
                        if (!StringsKt.H(((BrowserLinkState) inviteState.getValue()).peerCode)) {
                            composer.X(-1864519742);
                            IconButtonHost.card(androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), null, null, null,
                                    ComposableLambdas.rememberComposableLambda(-1707736658, new CodeCardContent(1, viewModel, inviteState), composer), composer, 196614, 30);
                        } else {
                            composer.X(-1872969939);
                        }
                        composer.p(false);
                        String statusText = ((BrowserLinkState) inviteState.getValue()).statusText;
                        AndroidBrowserLinkPhase phase = ((BrowserLinkState) inviteState.getValue()).phase;
                        AndroidBrowserLinkPhase errorPhase = AndroidBrowserLinkPhase.ERROR;
                        long statusColor;
                        // The status color comes from the current ColorScheme: field w in the
                        // ERROR phase and field s in every other phase. Each read sits inside its
                        // own X and p(false) pair.
                        if (phase == errorPhase) {
                            composer.X(-1999775526);
                            statusColor = ((ColorScheme) composer.k(ColorSchemeLocals.localColorScheme)).w;
                            composer.p(false);
                        } else {
                            composer.X(-1999773819);
                            statusColor = ((ColorScheme) composer.k(ColorSchemeLocals.localColorScheme)).s;
                            composer.p(false);
                        }
                        AppText.text(statusText, null, statusColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                        if (((BrowserLinkState) inviteState.getValue()).showDetails) {
                            composer.X(-1863348159);
                            IconButtonHost.card(androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), null, null, null,
                                    ComposableLambdas.rememberComposableLambda(2914189, new ViewModelCardContent(viewModel, 7), composer), composer, 196614, 30);
                            composer.p(false);
                        } else {
                            composer.X(-1872969939);
                            composer.p(false);
                        }
                        // The notice value only decides whether a fixed string resource is shown
                        // in color a; the notice text itself is not drawn here.
                        if (!StringsKt.H(((BrowserLinkState) inviteState.getValue()).notice)) {
                            composer.X(-1862476749);
                            AppText.text(StringResources.stringResource(2131820614, composer), null, ((ColorScheme) composer.k(ColorSchemeLocals.localColorScheme)).a, 0L, null, null, 0L,
                                    null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                        } else {
                            composer.X(-1872969939);
                        }
                        composer.p(false);
                        // A single state read decides the connected button. Its handler is rebuilt
                        // when either the callback or the state object changes, and the bitwise |
                        // makes both composer.g calls run on every pass.
                        BrowserLinkState value = (BrowserLinkState) inviteState.getValue();
                        if (value.phase == AndroidBrowserLinkPhase.CONNECTED) {
                            composer.X(-1862250852);
                            Function1 onShowChooserChanged = (Function1) this.$onShowChooserChanged;
                            boolean callbackChanged = composer.g(onShowChooserChanged) | composer.g(inviteState);
                            Object onConnected = composer.M();
                            if (callbackChanged || onConnected == empty) {
                                onConnected = new ConnectedAction(onShowChooserChanged, inviteState, 0);
                                composer.h0(onConnected);
                            }
                            IconButtonHost.button((Function0) onConnected, androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), false, null, null,
                                    null, null, null, SharedComposables.connectedButtonLabel, composer, 805306416, 508);
                        } else {
                            composer.X(-1872969939);
                        }
                        composer.p(false);
                        // Disconnect appears when trust options are shown or the phase is ERROR.
                        // For example, hidden options with phase CONNECTED leave it out, while
                        // shown options with any phase include it.
                        if (!showTrustOptions && ((BrowserLinkState) inviteState.getValue()).phase != errorPhase) {
                            composer.X(-1872969939);
                        } else {
                            composer.X(-1861964102);
                            boolean viewModelChangedForDisconnect = composer.i(viewModel);
                            Object disconnect = composer.M();
                            if (viewModelChangedForDisconnect || disconnect == empty) {
                                ActionReference reference = new ActionReference(0, viewModel, BrowserLinkViewModel.class, "disconnect", "disconnect()V", 0, 12);
                                composer.h0(reference);
                                disconnect = reference;
                            }
                            IconButtonHost.secondaryButton((Function0) (KFunction) disconnect, androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), false,
                                    null, null, null, null, SharedComposables.disconnectButtonLabel, composer, 805306416, 508);
                        }
                        composer.p(false);
                        // composer.p(true) comes after every conditional section has closed its
                        // own p(false).
                        composer.p(true);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ColumnScope scope = (ColumnScope) o1;
                    Composer composer = (Composer) o2;
                    int intValue = (Integer) o3;
                    Intrinsics.checkNotNullParameter(scope, "$this$DropdownMenu");
                    // Runs when composer.P accepts the low bit and bits 0 and 4 of the flag word
                    // are not exactly 16. A word of 16 goes to composer.S, while 17 or 0 run the
                    // body.
                    if (composer.P(intValue & 1, (intValue & 0x11) != 16)) {
                        EmptyMarker empty = ComposerCompanion.EMPTY;
                        MutableState inviteState = this.$inviteState;
                        boolean showTrustOptions = this.$showTrustOptions;
                        // The first item, labelled from the manage-permission flag, is offered
                        // only while trust options are hidden. The other three items are always
                        // added.
                        if (!showTrustOptions) {
                            composer.X(-1958118565);
                            ComposableLambda firstLabel = ComposableLambdas.rememberComposableLambda(867975205, new MenuItemText((byte) 0, 1, this.$hasManagePermission), composer);
                            Function0 firstAction = (Function0) this.$viewModel;
                            boolean firstChanged = composer.g(firstAction);
                            Object firstClick = composer.M();
                            if (firstChanged || firstClick == empty) {
                                // Each click wraps its action with the invite state and a distinct
                                // tag number. It is rebuilt when composer.g reports the action
                                // changed.
                                firstClick = new MenuItemAction(firstAction, inviteState, 2);
                                composer.h0(firstClick);
                            }
                            MenuItems.dropdownMenuItem(firstLabel, (Function0) firstClick, null, false, null, null, composer, 6, 508);
                        } else {
                            composer.X(-1998482766);
                        }
                        composer.p(false);
                        // Every label lambda is a MenuItemText with its own index and flag: 1 with
                        // manage permission, 2 with auto-send, 3 with the trust option flag.
                        ComposableLambda secondLabel = ComposableLambdas.rememberComposableLambda(-911139040, new MenuItemText((byte) 0, 2, this.$autoSend), composer);
                        Function0 secondAction = (Function0) this.$onShowChooserChanged;
                        boolean secondChanged = composer.g(secondAction);
                        Object secondClick = composer.M();
                        if (secondChanged || secondClick == empty) {
                            secondClick = new MenuItemAction(secondAction, inviteState, 3);
                            composer.h0(secondClick);
                        }
                        MenuItems.dropdownMenuItem(secondLabel, (Function0) secondClick, null, false, null, null, composer, 6, 508);
                        ComposableLambda thirdLabel = ComposableLambdas.rememberComposableLambda(-1556050999, new MenuItemText((byte) 0, 3, showTrustOptions), composer);
                        Function0 thirdAction = (Function0) this.$inviteStateParam;
                        boolean thirdChanged = composer.g(thirdAction);
                        Object thirdClick = composer.M();
                        if (thirdChanged || thirdClick == empty) {
                            thirdClick = new MenuItemAction(thirdAction, inviteState, 4);
                            composer.h0(thirdClick);
                        }
                        MenuItems.dropdownMenuItem(thirdLabel, (Function0) thirdClick, null, false, null, null, composer, 6, 508);
                        ComposableLambda menuItemLabel = SharedComposables.menuItemLabel;
                        // The fourth click, a StateAction over the invite and QR scanner states,
                        // is built once while the slot is EMPTY and never checked again. Its item
                        // also passes 54 where the others pass 6.
                        Object fourthClick = composer.M();
                        if (fourthClick == empty) {
                            fourthClick = new StateAction(inviteState, this.$isEnableQrScannerState, 20);
                            composer.h0(fourthClick);
                        }
                        MenuItems.dropdownMenuItem(menuItemLabel, (Function0) fourthClick, null, false, null, null, composer, 54, 508);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
