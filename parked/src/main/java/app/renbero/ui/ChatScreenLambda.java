/*
 * Provides the composable bodies for a chat screen through one Function2 class. The `variant`
 * field, fixed by whichever constructor built the instance, picks the branch that `invoke` runs.
 * Every constructor stores its arguments in the same untyped fields under different meanings, and
 * `invoke` casts them back per variant, so a field's real type depends on the constructor used.
 * Variants 0 and 1 draw an icon button whose click handler is remembered in the composer and
 * rebuilt only when its keys change. Variant 2 forwards everything to
 * `CallUiComponents.CallScreen`. Variant 3 lays out a scrollable contact column with loading,
 * empty, online and offline states.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.protocol.HexKt;
import app.call.CallUiState;
import app.renbero.chat.ActionTask;
import app.renbero.chat.ComposeContent;
import chat.MemberRowContent;
import app.circle.envelope.CircleMemberRef;
import collections.ByteArrays;
import app.renbero.internal.ScrollStateUtils;
import common.StringResources;
import composable.ComposeLambdaFactory;
import core.Unit;
import coroutines.CoroutineScope;
import app.renbero.delivery2.PeerInfo;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import jvm.Intrinsics;
import layout.Arrangement;
import layout.BoxMeasurePolicy;
import layout.BoxPolicies;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import material.AppText;
import material.IconButtonHost;
import material.ProgressIndicators;
import modifier.Alignment;
import modifier.ComposedModifier;
import modifier.EmptyModifier;
import modifier.ModifierChain;
import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutNode;
import node.LayoutSetter;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountDevice;
import app.renbero.sync.AndroidAccountPairing;
import app.renbero.regex.StringUtils;
import app.renbero.transfer.IncomingTransferSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChatScreenLambda implements Function2 {
    /**
     * The value is 0, 1, 2 or 3 depending on the constructor; `invoke` runs variant 3 through its
     * default branch.
     */
    public final int variant;
    /**
     * The remaining nine fields are Objects so that four argument sets fit one class. Names only
     * match some variants: `session` holds the online PeerInfo ArrayList in variant 3 but a
     * Function0 in variant 2.
     */
    public final Object viewModel;
    public final Object session;
    public final Object items;
    public final Object queryState;
    public final Object stateHolder;
    public final Object tokenState;
    public final Object appRef;
    public final Object listener;
    public final Object context;

    /**
     * Variant 0 takes six MutableState holders plus a scope, an account API and a pairing object.
     * All of them are handed to the ViewActionHandler built in `invoke`.
     */
    public ChatScreenLambda(MutableState queryState, MutableState stateHolder, MutableState tokenState, MutableState appRef, MutableState listener, MutableState context, CoroutineScope viewModel, AccountApi session, AndroidAccountPairing items) {
        this.variant = 0;
        this.viewModel = viewModel;
        this.session = session;
        this.items = items;
        this.queryState = queryState;
        this.stateHolder = stateHolder;
        this.tokenState = tokenState;
        this.appRef = appRef;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Variant 1 takes `items` as the device name string that gates the button. `context` holds the
     * AndroidAccountDevice whose label that name is compared with.
     */
    public ChatScreenLambda(CoroutineScope viewModel, AccountApi session, String items, AndroidAccountDevice context, MutableState queryState, MutableState stateHolder, MutableState tokenState, MutableState appRef, MutableState listener) {
        this.variant = 1;
        this.viewModel = viewModel;
        this.session = session;
        this.items = items;
        this.context = context;
        this.queryState = queryState;
        this.stateHolder = stateHolder;
        this.tokenState = tokenState;
        this.appRef = appRef;
        this.listener = listener;
    }

    /**
     * Variant 3 takes `session` as the online PeerInfo list and `items` as the offline
     * CircleMemberRef list. `queryState` is the Boolean loading flag, and `stateHolder` and
     * `tokenState` are captured by each row handler.
     */
    public ChatScreenLambda(ArrayList session, List items, MutableState queryState, CoroutineScope viewModel, RenbeRoApp appRef, IncomingTransferSummary listener, Context context, MutableState stateHolder, MutableState tokenState) {
        this.variant = 3;
        this.session = session;
        this.items = items;
        this.queryState = queryState;
        this.viewModel = viewModel;
        this.appRef = appRef;
        this.listener = listener;
        this.context = context;
        this.stateHolder = stateHolder;
        this.tokenState = tokenState;
    }

    /**
     * Variant 2 takes a CallUiState and eight callbacks, which `invoke` passes unchanged and in
     * field order to CallScreen.
     */
    public ChatScreenLambda(CallUiState viewModel, Function0 session, Function0 items, Function0 queryState, Function0 stateHolder, Function0 tokenState, Function0 appRef, Function0 listener, Function0 context, int i) {
        this.variant = 2;
        this.viewModel = viewModel;
        this.session = session;
        this.items = items;
        this.queryState = queryState;
        this.stateHolder = stateHolder;
        this.tokenState = tokenState;
        this.appRef = appRef;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final Object invoke(Object composerObj, Object flagsObj) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerObj;
                int flags = ((Integer) flagsObj).intValue();
                // Bit 0 of the flags, and whether the two low bits differ from 2, go to
                // `shouldExecute`. For flags 2 the second argument is false; for 0, 1 or 3 it is
                // true. When the call returns false the group is skipped through `skipToGroupEnd`.
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    CoroutineScope me = (CoroutineScope) this.viewModel;
                    boolean changed = composer.changedInstance(me);
                    AccountApi session = (AccountApi) this.session;
                    // The single `|` keeps every changed check running even after one returns
                    // true. Scope, API and pairing together form the remember keys of the click
                    // handler.
                    boolean sessionChanged = changed | composer.changedInstance(session);
                    AndroidAccountPairing devices = (AndroidAccountPairing) this.items;
                    boolean changed2 = sessionChanged | composer.changed(devices);
                    Object value = composer.rememberedValue();
                    // A new handler is built when a key changed or the slot still holds the Empty
                    // marker, as on first composition. Otherwise the stored instance is reused, so
                    // the six state holders are captured again only when scope, API or pairing
                    // change.
                    if (changed2 || value == ComposerCompanion.Empty) {
                        MutableState textState = (MutableState) this.queryState;
                        MutableState error = (MutableState) this.stateHolder;
                        MutableState message = (MutableState) this.tokenState;
                        MutableState loadingMessages = (MutableState) this.appRef;
                        MutableState readOnly = (MutableState) this.listener;
                        MutableState localSquareId = (MutableState) this.context;
                        value = new ViewActionHandler(textState, error, message, loadingMessages, readOnly, localSquareId, me, session, devices);
                        composer.updateRememberedValue(value);
                    }
                    // The remembered handler becomes the button's click action. The two trailing
                    // ints are the flag words passed through to Button.
                    IconButtonHost.Button((Function0) value, null, false, null, null, null, null, null, ComposableSingletons.lambda22, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) composerObj;
                int flags2 = ((Integer) flagsObj).intValue();
                if (composer2.shouldExecute(flags2 & 1, (flags2 & 3) != 2)) {
                    CoroutineScope me2 = (CoroutineScope) this.viewModel;
                    boolean changed3 = composer2.changedInstance(me2);
                    AccountApi session2 = (AccountApi) this.session;
                    boolean sessionChanged2 = changed3 | composer2.changedInstance(session2);
                    String devices2 = (String) this.items;
                    boolean changed4 = sessionChanged2 | composer2.changed(devices2);
                    Object value2 = composer2.rememberedValue();
                    // `tokenState` is read outside the remember check because it feeds both the
                    // handler and the enabled test below.
                    MutableState textState2 = (MutableState) this.tokenState;
                    if (changed4 || value2 == ComposerCompanion.Empty) {
                        MutableState textState3 = (MutableState) this.queryState;
                        MutableState error2 = (MutableState) this.appRef;
                        MutableState message2 = (MutableState) this.listener;
                        MutableState loadingMessages2 = (MutableState) this.stateHolder;
                        // The state holders enter in a different order than in variant 0.
                        // `stateHolder` is the handler's second argument, and `appRef` and
                        // `listener` are its last two.
                        value2 = new ActionTask(textState3, loadingMessages2, session2, devices2, me2, textState2, error2, message2);
                        composer2.updateRememberedValue(value2);
                    }
                    // The button is enabled only when `readEnabled(tokenState)` is false, the name
                    // is non-empty, and the name differs from the device's current label. With
                    // label "Phone", the items "Phone" or "" leave it disabled, while "Phone 2"
                    // enables it.
                    IconButtonHost.Button((Function0) value2, null, !AccountScreenKt.readEnabled(textState2) && devices2.length() > 0 && !devices2.equals(((AndroidAccountDevice) this.context).label), null, null, null, null, null, ComposableSingletons.lambda5, composer2, 805306368, 506);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // This branch has no skip check, so the call runs on every invoke.
                // `updateChangedFlags(1)` is the change word handed to CallScreen.
                CallUiComponents.CallScreen((CallUiState) this.viewModel, (Function0) this.session, (Function0) this.items, (Function0) this.queryState, (Function0) this.stateHolder, (Function0) this.tokenState, (Function0) this.appRef, (Function0) this.listener, (Function0) this.context, composer3, ComposerUtils.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                Composer composer4 = (Composer) composerObj;
                int flags3 = ((Integer) flagsObj).intValue();
                if (composer4.shouldExecute(flags3 & 1, (flags3 & 3) != 2)) {
                    EmptyModifier base = EmptyModifier.INSTANCE;
                    // The column scrolls vertically with a scroll state remembered in this
                    // composition. Its children are spaced 8 apart and aligned to the start edge.
                    ModifierChain m = ScrollStateUtils.verticalScroll(base, ScrollStateUtils.rememberScrollState(composer4));
                    ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(Arrangement.spacedBy(8), Alignment.start, composer4, 6);
                    // The key hash and the composition locals are captured before the node starts,
                    // so they can be written onto it through the setters below.
                    int hash = composer4.compoundKeyHash;
                    CompositionContext context = composer4.currentCompositionLocalMap();
                    ModifierChain materialized = ComposedModifier.materialize(composer4, m);
                    ComposeNodeRoot.Companion.getClass();
                    LayoutNode constructor = ColumnLayout.constructor;
                    // On first insertion a node is created from `ColumnLayout.constructor`;
                    // otherwise the node already at this position is reused. The setters that
                    // follow then refresh its measure policy, locals and modifier.
                    composer4.startReusableNode();
                    if (composer4.inserting) {
                        composer4.createNode(constructor);
                    } else {
                        composer4.useNode();
                    }
                    LayoutSetter other = ColumnLayout.setMeasurePolicy;
                    ComposerUtils.set(composer4, other, columnPolicy);
                    LayoutSetter other2 = ColumnLayout.setCompositionLocals;
                    ComposerUtils.set(composer4, other2, context);
                    LayoutSetter other3 = ColumnLayout.setCompositeKeyHash;
                    // The key hash is written only when inserting or when the stored value differs
                    // from the current hash, so an unchanged hash causes no write.
                    if (composer4.inserting || !Intrinsics.areEqual(composer4.rememberedValue(), hash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(hash, composer4, hash, other3);
                    }
                    LayoutSetter other4 = ColumnLayout.setModifier;
                    ComposerUtils.set(composer4, other4, materialized);
                    AppText.Text(StringResources.stringResource(R.string.chat_section_title, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                    MutableState error3 = (MutableState) this.queryState;
                    // `queryState` holds a Boolean. While it is true only the spinner row and its
                    // text are composed, and neither contact section is.
                    if (((Boolean) ((MutableState) error3).getValue()).booleanValue()) {
                        // Each branch opens a replace group under its own key, so the spinner
                        // layout and the list layout are kept as separate content when the flag
                        // flips.
                        composer4.startReplaceGroup(1766219698);
                        BoxMeasurePolicy rowPolicy = BoxPolicies.measurePolicy(Arrangement.start, Alignment.centerVertically, composer4, 48);
                        int hash2 = composer4.compoundKeyHash;
                        CompositionContext context2 = composer4.currentCompositionLocalMap();
                        ModifierChain rowModifier = ComposedModifier.materialize(composer4, base);
                        // The spinner row is a second node built with the same constructor and
                        // setters as the column, but with the Box policy centered vertically.
                        composer4.startReusableNode();
                        if (composer4.inserting) {
                            composer4.createNode(constructor);
                        } else {
                            composer4.useNode();
                        }
                        ComposerUtils.set(composer4, other, rowPolicy);
                        ComposerUtils.set(composer4, other2, context2);
                        if (composer4.inserting || !Intrinsics.areEqual(composer4.rememberedValue(), hash2)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(hash2, composer4, hash2, other3);
                        }
                        ComposerUtils.set(composer4, other4, rowModifier);
                        ProgressIndicators.Circular(androidx.compose.foundation.layout.c_2.l(base, 28), 0L, 0.0f, 0L, 0, composer4, 6, 30);
                        AppText.Text(StringResources.stringResource(R.string.chat_status_loading, composer4), androidx.compose.foundation.layout.a_2.k(base, 12, 0.0f, 0.0f, 0.0f, 14), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 48, 0, 131068);
                        // `end(true)` closes the row node, then `end(false)` closes the replace
                        // group opened for the loading branch.
                        composer4.end(true);
                        composer4.end(false);
                    } else {
                        composer4.startReplaceGroup(1766782937);
                        ArrayList normalizedOnline = (ArrayList) this.session;
                        boolean isEmpty = normalizedOnline.isEmpty();
                        List asList = (List) this.items;
                        // The no-peers text appears only when both lists are empty. Otherwise an
                        // empty group under key 1746963955 is opened and closed, the key used here
                        // for every branch that emits nothing.
                        if (!isEmpty || !asList.isEmpty()) {
                            composer4.startReplaceGroup(1746963955);
                            composer4.end(false);
                        } else {
                            composer4.startReplaceGroup(1766702430);
                            AppText.Text(StringResources.stringResource(R.string.chat_status_no_peers, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                            composer4.end(false);
                        }
                        // The variant 3 fields are cast once here, so each row handler below can
                        // capture them.
                        EmptyMarker empty = ComposerCompanion.Empty;
                        RenbeRoApp app = (RenbeRoApp) this.appRef;
                        IncomingTransferSummary transfers = (IncomingTransferSummary) this.listener;
                        Context androidContext = (Context) this.context;
                        MutableState tokenState = (MutableState) this.tokenState;
                        CoroutineScope scope = (CoroutineScope) this.viewModel;
                        MutableState stateHolder = (MutableState) this.stateHolder;
                        if (!normalizedOnline.isEmpty()) {
                            composer4.startReplaceGroup(1766924328);
                            AppText.Text(StringResources.stringResource(R.string.chat_contacts_online_section, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                            Iterator it = normalizedOnline.iterator();
                            while (it.hasNext()) {
                                PeerInfo peerInfo = (PeerInfo) it.next();
                                // Alias first, then name, then the start of the hex id
                                String label = peerInfo.alias;
                                if (label == null) {
                                    label = peerInfo.name;
                                    if (label == null) {
                                        // The label is one of the remember keys below, so a change
                                        // of alias, name or id rebuilds that peer's handler.
                                        label = StringUtils.take(8, HexKt.toHex(peerInfo.id));
                                    }
                                }
                                // The handler keys are scope, app, transfer summary, peer, Android
                                // context and label. The loading flag and the two state holders
                                // are captured but are not keys.
                                boolean changed5 = composer4.changedInstance(scope) | composer4.changedInstance(app) | composer4.changedInstance(transfers) | composer4.changedInstance(peerInfo) | composer4.changedInstance(androidContext) | composer4.changed(label);
                                Object value3 = composer4.rememberedValue();
                                if (changed5 || value3 == empty) {
                                    value3 = new ViewActionHandler(scope, error3, app, transfers, peerInfo, androidContext, label, stateHolder, tokenState, 6);
                                    composer4.updateRememberedValue(value3);
                                }
                                // Each online peer becomes a row button. Its content lambda is
                                // remembered under a fixed key and built from the label and the
                                // peer.
                                IconButtonHost.RowButton((Function0) value3, androidx.compose.foundation.layout.c_2.d(base, 1.0f), false, null, null, null, ComposeLambdaFactory.rememberLambda(547670823, new ComposeContent(10, label, peerInfo), composer4), composer4, 805306416, 508);
                            }
                            // Closes the online-section group, whether or not any peer was
                            // iterated.
                            composer4.end(false);
                        } else {
                            composer4.startReplaceGroup(1746963955);
                            composer4.end(false);
                        }
                        if (!asList.isEmpty()) {
                            composer4.startReplaceGroup(1768798433);
                            AppText.Text(StringResources.stringResource(R.string.chat_contacts_offline_section, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                            Iterator it2 = asList.iterator();
                            while (it2.hasNext()) {
                                CircleMemberRef circleMemberRef = (CircleMemberRef) it2.next();
                                // The member key's bytes are joined through the remembered
                                // formatter and cut to 12 characters. The result is passed both to
                                // the handler and to the row content, and it also serves as a
                                // remember key.
                                byte[] bytes = circleMemberRef.key.toBytes();
                                Object formatter = composer4.rememberedValue();
                                // The formatter has no keys: it is created only when its slot is
                                // Empty and reused from then on.
                                if (formatter == empty) {
                                    formatter = new ByteFormatLambda(7);
                                    composer4.updateRememberedValue(formatter);
                                }
                                // The cut keeps the same 12 leading characters however long the
                                // joined string gets, so two members whose joined keys share those
                                // characters show the same text.
                                String s = StringUtils.take(12, ByteArrays.joinToString(bytes, (Function1) formatter));
                                boolean changed6 = composer4.changedInstance(scope) | composer4.changedInstance(app) | composer4.changedInstance(circleMemberRef) | composer4.changedInstance(transfers) | composer4.changedInstance(androidContext) | composer4.changed(s);
                                Object value4 = composer4.rememberedValue();
                                if (changed6 || value4 == empty) {
                                    value4 = new ViewActionHandler(scope, error3, app, circleMemberRef, transfers, androidContext, s, stateHolder, tokenState, 7);
                                    composer4.updateRememberedValue(value4);
                                }
                                IconButtonHost.RowButton((Function0) value4, androidx.compose.foundation.layout.c_2.d(base, 1.0f), false, null, null, null, ComposeLambdaFactory.rememberLambda(-1626095151, new MemberRowContent(androidContext, s, circleMemberRef, 7), composer4), composer4, 805306416, 508);
                            }
                        } else {
                            composer4.startReplaceGroup(1746963955);
                        }
                        composer4.end(false);
                        composer4.end(false);
                    }
                    // Closes the column node started by `startReusableNode`, after both the
                    // loading and the list branches.
                    composer4.end(true);
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
