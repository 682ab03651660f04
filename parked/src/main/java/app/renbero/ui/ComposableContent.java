/*
 * Renders one of several screen fragments through a single Function2 that takes a composer and a
 * flag integer. The kind field picks the branch of invoke, and the four Object slots hold that
 * branch's inputs. Constructors fill the slots in different orders, so each kind expects specific
 * types in first through fourth and casts them without checks. A mismatched instance fails with a
 * ClassCastException only when invoke runs. Kinds 0, 4, 5, 7, 9 and any value outside 0 to 9
 * forward to a named composable, while kinds 1, 2, 3, 6 and 8 emit buttons, text or a column
 * themselves and keep their click callbacks in the composer between passes.
 */
package app.renbero.ui;

import android.content.Context;

import app.browser.DispatchLambda;
import app.browser.RemoteDescriptionAction;
import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.shared.identity.PersonConnectionReason;
import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.renbero.chat.ComposeContent;
import app.circle.envelope.CircleInvite;
import core.Holder;
import core.Unit;
import errors.ExhaustiveBranchException;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import app.core.wrapper.ImageVector;
import intrinsics.Intrinsics;
import lambda.ComposableLambdaKt;
import layout.Arrangement;
import layout.ColumnKt;
import layout.ColumnMeasurePolicy;
import layout.SpacingSpec;
import material.AppColors;
import material.AppText;
import material.AppTypography;
import material.ColorScheme;
import material.ColorScheme2;
import material.IconButtonHost;
import modifiers.Alignment;
import modifiers.ComposedModifierKt;
import modifiers.Modifier;
import modifiers.ModifierCompanion;
import node.ColumnLayout;
import node.ComposeUiNode;
import node.LayoutSetter;
import node.NodeConstructor;
import app.renbero.delivery2.PairingCandidate;
import app.renbero.delivery2.PersonInfo;
import app.sorting.PeerInfo;
import resources.StringResources;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import semantics.AccessibilityHelpers;
import app.renbero.delivery.RenbeRoTask;
import textstyle.TextStyle;
import app.renbero.transfer.OutgoingTransferSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Instances never change after construction, and invoke reads the slots afresh on every pass, so
 * the same instance can be invoked repeatedly.
 */
public final class ComposableContent implements Function2 {

    /**
     * Selects the branch of invoke: 0 to 9 each have their own case, and every other value falls
     * to the transfer-details default.
     */
    public final int kind;

    /**
     * Slot whose type depends on kind: the message-to-resolved map in kind 1, a string in kind 2,
     * and a callback in kinds 6, 8 and 9.
     */
    public final Object second;

    /**
     * Slot whose type depends on kind: a state in kind 1, a nullable PeerInfo in kind 3, a
     * PersonInfo in kind 6 and a RenbeRoApp in kind 8.
     */
    public final Object third;

    /**
     * Slot whose type depends on kind: a state in kinds 1, 2, 3, 6 and 8, and a string in kinds 4
     * and 5.
     */
    public final Object fourth;

    /**
     * Slot whose type depends on kind: an ArrayList in kinds 1 and 3, a RenbeRoApp in kinds 2 and
     * 6, a Context in kind 8 and a CircleInvite in kind 0.
     */
    public final Object first;

    /**
     * Always builds a kind 9 instance, so the settings screen receives the four callbacks in the
     * order given by these parameter names.
     */
    public ComposableContent(Function0 second, Function0 third, Function0 fourth, Function0 first, int i) {
        this.kind = 9;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.first = first;
    }

    /**
     * Places the context in first and the object in third, which is the layout kind 8 reads: a
     * Context from first and a RenbeRoApp from third.
     */
    public ComposableContent(Context context, Object obj, Function0 function0, MutableState mutableState, int i) {
        this.kind = i;
        this.first = context;
        this.third = obj;
        this.second = function0;
        this.fourth = mutableState;
    }

    /**
     * Always kind 4; the icon and the two texts land in the slots the contact sheet branch reads,
     * with the callback in second.
     */
    public ComposableContent(ImageVector imageVector, String str, String str2, Function0 function0, int i) {
        this.kind = 4;
        this.first = imageVector;
        this.third = str;
        this.fourth = str2;
        this.second = function0;
    }

    /**
     * Kind is taken from the final argument, and the two holders go to third and fourth.
     */
    public ComposableContent(Object obj, Function0 function0, Holder holder, Holder holder2, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = function0;
        this.third = holder;
        this.fourth = holder2;
    }

    /**
     * Stores the four values in declaration order, with the state always in fourth.
     */
    public ComposableContent(Object obj, Object obj2, Object obj3, MutableState mutableState, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = mutableState;
    }

    /**
     * Always kind 5; the string goes to fourth and the two callbacks to second and third, the
     * order in which the peer status card branch reads them back.
     */
    public ComposableContent(PairingCandidate pairingCandidate, String str, Function0 function0, Function0 function02, int i) {
        this.kind = 5;
        this.first = pairingCandidate;
        this.fourth = str;
        this.second = function0;
        this.third = function02;
    }

    /**
     * obj is the composer and obj2 the boxed flag integer; every branch returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            // Unboxing the flag only makes a null or non-Integer argument fail at once; the value
            // itself is unused, and the callee gets flags built by updateChangedFlags.
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int changedFlags = ComposerUtils.updateChangedFlags(1);
                Object obj3 = this.first;
                Object obj4 = this.second;
                AccountScreenKt.CircleStatusPanel((CircleInvite) obj3, (Function0) obj4, (Function0) this.third, (Function0) this.fourth, composer, changedFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer2 = (Composer) obj;
                int i3 = ((Integer) obj2).intValue();
                // shouldExecute receives the low force bit and whether the two low flag bits
                // differ from 2; when it returns false, skipToGroupEnd keeps the previous output
                // instead of rebuilding the column.
                if (composer2.shouldExecute(i3 & 1, (i3 & 3) != 2)) {
                    SpacingSpec spacingSpec = Arrangement.spacedBy(8);
                    ModifierCompanion companion = ModifierCompanion.INSTANCE;
                    // Children of the column are spaced 8 apart and aligned to the start edge.
                    ColumnMeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(spacingSpec, Alignment.start, composer2, 6);
                    int compoundKeyHash = composer2.compoundKeyHash;
                    CompositionContext compositionContext = composer2.currentCompositionContext();
                    Modifier modifier = ComposedModifierKt.materializeModifier(composer2, companion);
                    ComposeUiNode.Companion.getClass();
                    NodeConstructor nodeConstructor = ColumnLayout.constructor;
                    composer2.startReusableNode();
                    // On the first pass the column node is created; on later passes the existing
                    // node is reused, and only the setters below update it.
                    if (composer2.inserting) {
                        composer2.createNode(nodeConstructor);
                    } else {
                        composer2.useNode();
                    }
                    ComposerUtils.setUpdate(composer2, ColumnLayout.setMeasurePolicy, columnMeasurePolicy);
                    ComposerUtils.setUpdate(composer2, ColumnLayout.setLocalMap, compositionContext);
                    LayoutSetter layoutSetter = ColumnLayout.setCompositeKeyHash;
                    // The composite key hash is written only while inserting or when the stored
                    // value differs, so an unchanged hash causes no update.
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer2, compoundKeyHash, layoutSetter);
                    }
                    ComposerUtils.setUpdate(composer2, ColumnLayout.setModifier, modifier);
                    ArrayList arrayList = (ArrayList) this.first;
                    // An empty message list shows a single placeholder text instead of buttons,
                    // and the two branches use distinct group keys so the composer can tell the
                    // two layouts apart.
                    if (arrayList.isEmpty()) {
                        composer2.startGroup(1606676428);
                        AppText.Text(StringResources.getString(R.string.account_recovery_empty, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                        composer2.endGroup(false);
                    } else {
                        composer2.startGroup(1606810844);
                        Iterator<ChatMessage> it = arrayList.iterator();
                        while (it.hasNext()) {
                            ChatMessage chatMessage = it.next();
                            // Looks the message up by id; a message with no entry in the map
                            // passes null as its resolved form to the button content.
                            ResolvedChatMessage resolvedChatMessage = (ResolvedChatMessage) ((Map) this.second).get(chatMessage.id);
                            MutableState mutableState = (MutableState) this.third;
                            // The checks are joined with the non-short-circuit |, so every changed
                            // call runs on each pass; the callback is rebuilt when the message or
                            // either state changed, or when nothing is stored yet.
                            boolean changed = composer2.changed(mutableState) | composer2.changed(chatMessage);
                            MutableState mutableState2 = (MutableState) this.fourth;
                            boolean changed2 = changed | composer2.changed(mutableState2);
                            Object objRememberedValue = composer2.rememberedValue();
                            if (changed2 || objRememberedValue == ComposerCompanion.EMPTY) {
                                objRememberedValue = new DispatchLambda(chatMessage, mutableState, mutableState2, 8);
                                composer2.updateRememberedValue(objRememberedValue);
                            }
                            // Each message becomes a text button whose content, built from the
                            // resolved and raw message, is wrapped by rememberComposableLambda
                            // under a fixed key.
                            IconButtonHost.TextButton((Function0) objRememberedValue, androidx.compose.foundation.layout.c_2.d(companion, 1.0f), false, null, null, null, ComposableLambdaKt.rememberComposableLambda(224015504, new ComposeContent(3, resolvedChatMessage, chatMessage), composer2), composer2, 805306416, 508);
                        }
                        composer2.endGroup(false);
                    }
                    // The true flag pairs this endGroup with startReusableNode and closes the
                    // column node.
                    composer2.endGroup(true);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer3 = (Composer) obj;
                int changedBits2 = ((Integer) obj2).intValue();
                if (composer3.shouldExecute(changedBits2 & 1, (changedBits2 & 3) != 2)) {
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.first;
                    // The PeerTagSaver callback depends on the app instance, the string in second
                    // and both states, and a change in any of them rebuilds it.
                    boolean z = composer3.changedInstance(renbeRoApp) | composer3.changed((String) this.second);
                    MutableState mutableState = (MutableState) this.third;
                    boolean z2 = z | composer3.changed(mutableState);
                    MutableState mutableState2 = (MutableState) this.fourth;
                    boolean z3 = z2 | composer3.changed(mutableState2);
                    Object objRememberedValue2 = composer3.rememberedValue();
                    if (z3 || objRememberedValue2 == ComposerCompanion.EMPTY) {
                        objRememberedValue2 = new PeerTagSaver(renbeRoApp, (String) this.second, mutableState, mutableState2, 0);
                        composer3.updateRememberedValue(objRememberedValue2);
                    }
                    // The button label comes from a shared singleton, so only the callback differs
                    // between instances.
                    IconButtonHost.TextButton((Function0) objRememberedValue2, null, false, null, null, null, ComposableSingletons.peerTagButtonContent, composer3, 805306368, 510);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer4 = (Composer) obj;
                int changedBits3 = ((Integer) obj2).intValue();
                if (composer4.shouldExecute(changedBits3 & 1, (changedBits3 & 3) != 2)) {
                    ArrayList arrayList2 = (ArrayList) this.first;
                    // The status column appears only while the list in first is empty; otherwise a
                    // single line reports how many items the list holds.
                    if (arrayList2.isEmpty()) {
                        composer4.startGroup(-1721711000);
                        ModifierCompanion companion2 = ModifierCompanion.INSTANCE;
                        ColumnMeasurePolicy columnMeasurePolicy2 = ColumnKt.columnMeasurePolicy(Arrangement.top, Alignment.start, composer4, 0);
                        int compoundKeyHash2 = composer4.compoundKeyHash;
                        CompositionContext compositionContext2 = composer4.currentCompositionContext();
                        Modifier modifier2 = ComposedModifierKt.materializeModifier(composer4, companion2);
                        ComposeUiNode.Companion.getClass();
                        NodeConstructor nodeConstructor2 = ColumnLayout.constructor;
                        composer4.startReusableNode();
                        if (composer4.inserting) {
                            composer4.createNode(nodeConstructor2);
                        } else {
                            composer4.useNode();
                        }
                        ComposerUtils.setUpdate(composer4, ColumnLayout.setMeasurePolicy, columnMeasurePolicy2);
                        ComposerUtils.setUpdate(composer4, ColumnLayout.setLocalMap, compositionContext2);
                        LayoutSetter layoutSetter2 = ColumnLayout.setCompositeKeyHash;
                        if (composer4.inserting || !Intrinsics.areEqual(composer4.rememberedValue(), Integer.valueOf(compoundKeyHash2))) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash2, composer4, compoundKeyHash2, layoutSetter2);
                        }
                        ComposerUtils.setUpdate(composer4, ColumnLayout.setModifier, modifier2);
                        // The heading is the string from second, drawn with default styling.
                        AppText.Text((String) this.second, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                        PeerInfo peerInfo = (PeerInfo) this.third;
                        // A missing PeerInfo and a null reason both lead to the intro text below.
                        PersonConnectionReason personConnectionReason = peerInfo != null ? peerInfo.connectionReason : null;
                        String title = StringResources.getString(R.string.device_connection_status_title, composer4);
                        String strA;
                        if (personConnectionReason == null) {
                            strA = StringResources.getString(R.string.connection_intro, composer4);
                        } else {
                            int i;
                            // Maps the reason's ordinal to a message; ordinal 7 reuses the intro
                            // text, the same as a missing reason, and any ordinal above 7 throws
                            // ExhaustiveBranchException.
                            switch (personConnectionReason.ordinal()) {
                                case 0:
                                    i = R.string.connection_stage_ready;
                                    break;
                                case 1:
                                    i = R.string.connection_stage_connected;
                                    break;
                                case 2:
                                    i = R.string.connection_stage_reconnecting;
                                    break;
                                case 3:
                                    i = R.string.connection_stage_none;
                                    break;
                                case 4:
                                    i = R.string.connection_stage_found;
                                    break;
                                case 5:
                                    i = R.string.connection_stage_discovering;
                                    break;
                                case 6:
                                    i = R.string.connection_stage_queued;
                                    break;
                                case 7:
                                    i = R.string.connection_intro;
                                    break;
                                default:
                                    throw new ExhaustiveBranchException(0);
                            }
                            strA = StringResources.getString(i, composer4);
                        }
                        // The body style always comes from the typography local; only the color
                        // depends on the reason.
                        TextStyle textStyle = ((ColorScheme) composer4.consume(AppTypography.local)).bodyText;
                        long color;
                        // READY and STORE_AND_FORWARD get the primary color, while every other
                        // reason and a null reason get muted; each branch has its own group key.
                        if (personConnectionReason == PersonConnectionReason.READY || personConnectionReason == PersonConnectionReason.STORE_AND_FORWARD) {
                            composer4.startGroup(515347143);
                            color = ((ColorScheme2) composer4.consume(AppColors.local)).primary;
                            composer4.endGroup(false);
                        } else {
                            composer4.startGroup(515349424);
                            color = ((ColorScheme2) composer4.consume(AppColors.local)).muted;
                            composer4.endGroup(false);
                        }
                        MutableState mutableState3 = (MutableState) this.fourth;
                        boolean changed3 = composer4.changed(mutableState3);
                        Object objRememberedValue3 = composer4.rememberedValue();
                        EmptyMarker emptyMarker = ComposerCompanion.EMPTY;
                        // The click action resets the state held in fourth and is rebuilt only
                        // when that state object changes.
                        if (changed3 || objRememberedValue3 == emptyMarker) {
                            objRememberedValue3 = new ResetStateAction(mutableState3, 6);
                            composer4.updateRememberedValue(objRememberedValue3);
                        }
                        Modifier clickableModifier = androidx.compose.foundation.a_2.d(null, (Function0) objRememberedValue3, 7);
                        boolean changed4 = composer4.changed(title);
                        Object objRememberedValue4 = composer4.rememberedValue();
                        // The semantics callback is built from the status title and is rebuilt
                        // only when the title text changes.
                        if (changed4 || objRememberedValue4 == emptyMarker) {
                            objRememberedValue4 = new RemoteDescriptionAction(title, 10);
                            composer4.updateRememberedValue(objRememberedValue4);
                        }
                        // The status line combines the chosen color and body style with a modifier
                        // that carries both the remembered click action and the semantics
                        // callback.
                        AppText.Text(strA, AccessibilityHelpers.semantics(clickableModifier, false, (Function1) objRememberedValue4), color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer4, 0, 0, 65528);
                        // The first endGroup(true) closes the column node, and the second closes
                        // the empty-list group.
                        composer4.endGroup(true);
                        composer4.endGroup(false);
                    } else {
                        composer4.startGroup(-1833626173);
                        // For a list of three items, the formatted string receives 3 as its
                        // argument.
                        AppText.Text(StringResources.getFormattedString(R.string.device_staged_files, new Object[]{Integer.valueOf(arrayList2.size())}, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                        composer4.endGroup(false);
                    }
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).getClass();
                int changedFlags2 = ComposerUtils.updateChangedFlags(1);
                // The slot order differs from the constructor's parameter order: the texts come
                // from third and fourth and the callback from second.
                AccountScreenKt.ContactSheet((ImageVector) this.first, (String) this.third, (String) this.fourth, (Function0) this.second, composer5, changedFlags2);
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).getClass();
                // Uses different flags from the other forwarding cases; the candidate, the string
                // from fourth and the callbacks from second and third are passed in that order.
                int changedFlags3 = ComposerUtils.updateChangedFlags(3073);
                Object obj5 = this.first;
                Object obj6 = this.fourth;
                Object obj7 = this.second;
                Object obj8 = this.third;
                PairingUi.PeerStatusCard((PairingCandidate) obj5, (String) obj6, (Function0) obj7, (Function0) obj8, composer6, changedFlags3);
                return Unit.INSTANCE;
            }
            case 6: {
                Composer composer7 = (Composer) obj;
                int changedBits4 = ((Integer) obj2).intValue();
                if (composer7.shouldExecute(changedBits4 & 1, (changedBits4 & 3) != 2)) {
                    RenbeRoApp renbeRoApp2 = (RenbeRoApp) this.first;
                    PersonInfo personInfo = (PersonInfo) this.third;
                    // The task is rebuilt when the app, the person, the callback or the state
                    // changes; it is tagged 10, where kind 8 uses 11.
                    boolean z4 = composer7.changedInstance(renbeRoApp2) | composer7.changedInstance(personInfo);
                    Function0 function02 = (Function0) this.second;
                    boolean z5 = z4 | composer7.changed(function02);
                    MutableState mutableState4 = (MutableState) this.fourth;
                    boolean z6 = z5 | composer7.changed(mutableState4);
                    Object objRememberedValue5 = composer7.rememberedValue();
                    if (z6 || objRememberedValue5 == ComposerCompanion.EMPTY) {
                        objRememberedValue5 = new RenbeRoTask(renbeRoApp2, personInfo, function02, mutableState4, 10);
                        composer7.updateRememberedValue(objRememberedValue5);
                    }
                    // Uses the filled Button instead of TextButton, with a shared singleton label.
                    IconButtonHost.Button((Function0) objRememberedValue5, null, false, null, null, null, null, null, ComposableSingletons.taskButtonContent, composer7, 805306368, 510);
                } else {
                    composer7.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Composer composer8 = (Composer) obj;
                ((Integer) obj2).getClass();
                int changedFlags4 = ComposerUtils.updateChangedFlags(1);
                // Forwards the string and three callbacks; here third and fourth hold
                // single-argument functions rather than Function0.
                AccountScreenKt.identityScreen((String) this.first, (Function0) this.second, (Function1) this.third, (Function1) this.fourth, composer8, changedFlags4);
                return Unit.INSTANCE;
            }
            case 8: {
                Composer composer9 = (Composer) obj;
                int changedBits5 = ((Integer) obj2).intValue();
                if (composer9.shouldExecute(changedBits5 & 1, (changedBits5 & 3) != 2)) {
                    Context context = (Context) this.first;
                    // The remembered task is rebuilt when the context, the app or the callback
                    // changes, and it also receives the state from fourth.
                    boolean z7 = composer9.changedInstance(context);
                    RenbeRoApp renbeRoApp3 = (RenbeRoApp) this.third;
                    boolean z8 = z7 | composer9.changedInstance(renbeRoApp3);
                    Function0 function03 = (Function0) this.second;
                    boolean z9 = z8 | composer9.changed(function03);
                    Object objRememberedValue6 = composer9.rememberedValue();
                    if (z9 || objRememberedValue6 == ComposerCompanion.EMPTY) {
                        objRememberedValue6 = new RenbeRoTask(context, renbeRoApp3, function03, (MutableState) this.fourth, 11);
                        composer9.updateRememberedValue(objRememberedValue6);
                    }
                    IconButtonHost.TextButton((Function0) objRememberedValue6, null, false, null, null, null, ComposableSingletons.contextTaskButtonContent, composer9, 805306368, 510);
                } else {
                    composer9.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                Composer composer10 = (Composer) obj;
                ((Integer) obj2).getClass();
                int changedFlags5 = ComposerUtils.updateChangedFlags(1);
                // first goes last, which matches the parameter order of the kind 9 constructor.
                SettingsScreenKt.settingsScreen((Function0) this.second, (Function0) this.third, (Function0) this.fourth, (Function0) this.first, composer10, changedFlags5);
                return Unit.INSTANCE;
            }
            // Any kind without its own case, whether above 9 or below 0, shows the transfer
            // details.
            default: {
                Composer composer11 = (Composer) obj;
                ((Integer) obj2).getClass();
                int changedFlags6 = ComposerUtils.updateChangedFlags(1);
                Object obj9 = this.first;
                Object obj10 = this.second;
                Object obj11 = this.third;
                Object obj12 = this.fourth;
                AccountScreenKt.showTransferDetails((OutgoingTransferSummary) obj9, (Function0) obj10, (Function0) obj11, (Function0) obj12, composer11, changedFlags6);
                return Unit.INSTANCE;
            }
        }
    }
}
