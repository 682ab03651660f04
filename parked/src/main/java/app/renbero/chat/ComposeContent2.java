/*
 * Renders Compose content for several screen parts, chosen by kind. Kind 0 draws the panic-wipe
 * button and kind 4 the export button; kind 1 lists peers with a per-peer action, and kind 3 lists
 * peers for a transfer. Kind 2 forwards seven actions to PeerScreenKt.AttachmentTypePicker, and
 * any other kind forwards them to AccountScreenKt.TransferCard. invoke receives the composer and
 * an Integer of changed flags; click handlers are ActionTask or ViewActionHandler objects, rebuilt
 * only when their compared inputs change and otherwise taken from composer.M(). As in ActionTask,
 * the nine slots hold different types per kind, and each constructor's assignments define them.
 */
package app.renbero.chat;

import B0.b4_2;
import B0.x2_2;
import B0.z2_2;

import P5.L5_2;
import P5.j8_2;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.protocol.HexKt;
import app.renbero.ui.screens.PeerScreenKt;

import app.renbero.delivery2.PeerInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.transfer.FileTransferService;
import app.renbero.transfer.IncomingTransferSummary;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.TextButtonContent;
import app.renbero.ui.ViewActionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ComposeContent2 implements Function2 {
    /**
     * Fixed at 0, 1, 3 or 4 by four constructors; only the ten-argument constructor takes kind
     * from its caller, so it alone can yield 2 or a value that reaches the default branch.
     */
    public final int kind;
    public final Object scope;
    public final Object app;
    public final Object state;
    public final Object context;
    public final Object callback;
    public final Object flagState;
    public final Object nameState;
    public final Object peerState;

    /**
     * Kind 4: the flag, name and peer holders go into ActionTask kind 3 as its device, nickname
     * and pending holders; state carries the transfer summary and callback the dialog host.
     */
    public ComposeContent2(E0.Z_2 flagState, E0.Z_2 nameState, E0.Z_2 peerState, T6.y_2 coroutineScope, Context context, RenbeRoApp renbeRoApp, d.i dialogHostState, IncomingTransferSummary incomingTransferSummary) {
        this.kind = 4;
        this.scope = coroutineScope;
        this.app = renbeRoApp;
        this.state = incomingTransferSummary;
        this.context = context;
        this.callback = dialogHostState;
        this.flagState = flagState;
        this.nameState = nameState;
        this.peerState = peerState;
    }

    /**
     * Kind 0: arguments keep the order ActionTask kind 0 takes them, so flagState becomes its
     * deviceState (receiving the new MeshNode), nameState its nicknameState, peerState its
     * pendingState (set to null) and state its busyState (set to FALSE).
     */
    public ComposeContent2(Context context, RenbeRoApp renbeRoApp, O0.s_2 itemList, E0.Z_2 flagState, E0.Z_2 nameState, E0.Z_2 peerState, E0.Z_2 state, E0.f0_2 counterState) {
        this.kind = 0;
        this.context = context;
        this.app = renbeRoApp;
        this.scope = itemList;
        this.flagState = flagState;
        this.nameState = nameState;
        this.peerState = peerState;
        this.state = state;
        this.callback = counterState;
    }

    /**
     * Used for kind 2 and the default branch: target goes to context, and action1 to action7 fill
     * app, scope, flagState, nameState, peerState, state and callback, the same order in which
     * invoke passes them on.
     */
    public ComposeContent2(Object target, Function0 action1, Function0 action2, Function0 action3, Function0 action4, Function0 action5, Function0 action6, Function0 action7, int flags, int kind) {
        this.kind = kind;
        this.context = target;
        this.app = action1;
        this.scope = action2;
        this.flagState = action3;
        this.nameState = action4;
        this.peerState = action5;
        this.state = action6;
        this.callback = action7;
    }

    /**
     * Kind 3: app holds the peer list, flagState the loading flag, peerState the
     * FileTransferService, state the transfer summary and callback the result function.
     */
    public ComposeContent2(ArrayList peers, E0.Z_2 flagState, T6.y_2 coroutineScope, FileTransferService fileTransferService, IncomingTransferSummary incomingTransferSummary, Function1 onResult, Context context, E0.Z_2 nameState) {
        this.kind = 3;
        this.app = peers;
        this.flagState = flagState;
        this.scope = coroutineScope;
        this.peerState = fileTransferService;
        this.state = incomingTransferSummary;
        this.callback = onResult;
        this.context = context;
        this.nameState = nameState;
    }

    /**
     * Kind 1: scope holds the peers to list, state the selected list, callback the map; the three
     * holders are handed to every row's ViewActionHandler.
     */
    public ComposeContent2(List peers, ArrayList selected, Map map, RenbeRoApp renbeRoApp, E0.Z_2 flagState, Context context, E0.Z_2 nameState, E0.Z_2 peerState) {
        this.kind = 1;
        this.scope = peers;
        this.state = selected;
        this.callback = map;
        this.app = renbeRoApp;
        this.flagState = flagState;
        this.context = context;
        this.nameState = nameState;
        this.peerState = peerState;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                E0.o_2 composer = (E0.o_2) first;
                int changedFlags = (Integer) second;
                // The second argument is false only when changedFlags & 3 equals 2: for example 2
                // gives false and 3 gives true. When the call fails, the else branch only calls
                // composer.S().
                if (composer.P(changedFlags & 1, (changedFlags & 3) != 2)) {
                    Context context = (Context) this.context;
                    // Only context and app are compared, not the list or holders, so the cached
                    // ActionTask keeps the holders it was built with until one of the two changes
                    // or M() returns E0.k_2.a.
                    boolean changedContext = composer.i(context);
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.app;
                    boolean changed = changedContext | composer.i(renbeRoApp);
                    Object rememberedValue = composer.M();
                    if (changed || rememberedValue == E0.k_2.a) {
                        E0.Z_2 flag = (E0.Z_2) this.flagState;
                        E0.Z_2 stateValue = (E0.Z_2) this.state;
                        E0.f0_2 counterState = (E0.f0_2) this.callback;
                        O0.s_2 itemList = (O0.s_2) this.scope;
                        E0.Z_2 name = (E0.Z_2) this.nameState;
                        E0.Z_2 peer = (E0.Z_2) this.peerState;
                        ActionTask actionTask = new ActionTask(context, renbeRoApp, itemList, flag, name, peer, stateValue, counterState);
                        // The new action goes to h0 and is also used directly in this pass.
                        composer.h0(actionTask);
                        rememberedValue = actionTask;
                    }
                    // The remembered ActionTask is passed as the action, with
                    // SettingsScreen.panicButtonLabel as content.
                    z2_2.k((Function0) rememberedValue, null, false, null, null, null, SettingsScreen.panicButtonLabel, composer, 805306368, 510);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                E0.o_2 composer = (E0.o_2) first;
                int changedFlags = (Integer) second;
                if (composer.P(changedFlags & 1, (changedFlags & 3) != 2)) {
                    // Column with spacing 8. The node set-up that follows repeats in case 3: when
                    // composer.O is true a node is made with nodeFactory, otherwise k0 is called.
                    // Then p1.i.e, p1.i.d, p1.i.f and p1.i.c are applied with the policy, local
                    // map, key hash and materialized modifier.
                    m0.h_2 spacing = m0.k_2.h(8);
                    Q0.o_2 modifier = Q0.o_2.a;
                    m0.v_2 columnPolicy = m0.u_2.a(spacing, Q0.c_2.X, composer, 6);
                    int keyHash = composer.P;
                    E0.m0_2 localMap = composer.m();
                    Q0.r_2 materialized = Q0.a_2.c(composer, modifier);
                    p1.j_2.l2.getClass();
                    p1.z_2 nodeFactory = p1.i.b;
                    composer.a0();
                    if (composer.O) {
                        composer.l(nodeFactory);
                    } else {
                        composer.k0();
                    }
                    E0.b_2.x(composer, p1.i.e, columnPolicy);
                    E0.b_2.x(composer, p1.i.d, localMap);
                    p1.h_2 setKeyHash = p1.i.f;
                    // The key hash is written only when O is true or the value from M() differs
                    // from keyHash.
                    if (composer.O || !Intrinsics.areEqual(composer.M(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                    }
                    E0.b_2.x(composer, p1.i.c, materialized);
                    // Title text, drawn before either the empty or the filled branch.
                    b4_2.b(j8_2.a(2131820777, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                            0, 0, 131070);
                    List peers = (List) this.scope;
                    // An empty list shows one text and no rows. Each branch closes with p(false)
                    // after its own X call, and the column closes with p(true).
                    if (peers.isEmpty()) {
                        composer.X(1578338552);
                        b4_2.b(j8_2.a(2131820778, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                                composer, 0, 0, 131070);
                        composer.p(false);
                    } else {
                        composer.X(1578491072);
                        for (PeerInfo peerInfo : (List<PeerInfo>) peers) {
                            // The hex id is built per row and compared as a string by g.
                            String hex = HexKt.toHex(peerInfo.peerId);
                            ArrayList selected = (ArrayList) this.state;
                            boolean changedSelected = composer.i(selected);
                            Map map = (Map) this.callback;
                            boolean changedMap = changedSelected | composer.i(map);
                            RenbeRoApp renbeRoApp = (RenbeRoApp) this.app;
                            // A row's handler is rebuilt when selected, map, app, hex, the flag
                            // holder, context or the PeerInfo changes; nameState and peerState are
                            // not compared.
                            boolean changedApp = changedMap | composer.i(renbeRoApp) | composer.g(hex);
                            E0.Z_2 flag = (E0.Z_2) this.flagState;
                            boolean changedFlag = changedApp | composer.g(flag);
                            Context context = (Context) this.context;
                            boolean changed = changedFlag | composer.i(context) | composer.i(peerInfo);
                            Object rememberedValue = composer.M();
                            if (changed || rememberedValue == E0.k_2.a) {
                                E0.Z_2 name = (E0.Z_2) this.nameState;
                                E0.Z_2 peer = (E0.Z_2) this.peerState;
                                ViewActionHandler handler = new ViewActionHandler(selected, context, peerInfo, map, renbeRoApp, hex, flag, name, peer);
                                composer.h0(handler);
                                rememberedValue = handler;
                            }
                            // Each row takes the remembered handler, a modifier from c_2.d at
                            // 1.0F, and PeerRowContent with the peer and 9 as its content.
                            z2_2.i((Function0) rememberedValue, androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), false, null,
                                    null, null, null, M0.l_2.d(-1101703296, new PeerRowContent(peerInfo, 9), composer), composer, 805306416,
                                    508);
                        }
                        composer.p(false);
                    }
                    composer.p(true);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                E0.o_2 composer = (E0.o_2) first;
                ((Integer) second).intValue();
                // The flags value is unused. E0.b_2.A(7) supplies the value passed on, and the
                // eight slots go to AttachmentTypePicker in constructor order: target, then
                // action1 to action7.
                int updateChangedFlags = E0.b_2.A(7);
                Function0 action6 = (Function0) this.state;
                Function0 action7 = (Function0) this.callback;
                PeerScreenKt.AttachmentTypePicker((Function0) this.context, (Function0) this.app, (Function0) this.scope, (Function0) this.flagState, (Function0) this.nameState,
                        (Function0) this.peerState, action6, action7, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            case 3: {
                E0.o_2 composer = (E0.o_2) first;
                int changedFlags = (Integer) second;
                if (composer.P(changedFlags & 1, (changedFlags & 3) != 2)) {
                    Q0.o_2 modifier = Q0.o_2.a;
                    // Unlike case 1, the column's modifier is first passed through L5_2.b with a
                    // value from L5_2.a.
                    Q0.r_2 scrollModifier = L5_2.b(modifier, L5_2.a(composer));
                    m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.h(8), Q0.c_2.X, composer, 6);
                    int keyHash = composer.P;
                    E0.m0_2 localMap = composer.m();
                    Q0.r_2 materialized = Q0.a_2.c(composer, scrollModifier);
                    p1.j_2.l2.getClass();
                    p1.z_2 nodeFactory = p1.i.b;
                    composer.a0();
                    if (composer.O) {
                        composer.l(nodeFactory);
                    } else {
                        composer.k0();
                    }
                    p1.h_2 setMeasurePolicy = p1.i.e;
                    E0.b_2.x(composer, setMeasurePolicy, columnPolicy);
                    p1.h_2 setLocalMap = p1.i.d;
                    E0.b_2.x(composer, setLocalMap, localMap);
                    p1.h_2 setKeyHash = p1.i.f;
                    if (composer.O || !Intrinsics.areEqual(composer.M(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                    }
                    p1.h_2 setModifier = p1.i.c;
                    E0.b_2.x(composer, setModifier, materialized);
                    b4_2.b(j8_2.a(2131821721, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                            0, 0, 131070);
                    E0.Z_2 loading = (E0.Z_2) this.flagState;
                    // While loading holds true, only a row with x2_2.a at size 28 and a text on an
                    // a_2.k modifier with 12 is shown; the peer list and its empty message are
                    // skipped.
                    if ((Boolean) loading.getValue()) {
                        composer.X(-894913911);
                        Q0.i verticalAlignment = Q0.c_2.M;
                        m0.U_2 rowPolicy = m0.T_2.a(m0.k_2.a, verticalAlignment, composer, 48);
                        int rowKeyHash = composer.P;
                        E0.m0_2 rowLocalMap = composer.m();
                        Q0.r_2 rowModifier = Q0.a_2.c(composer, modifier);
                        composer.a0();
                        if (composer.O) {
                            composer.l(nodeFactory);
                        } else {
                            composer.k0();
                        }
                        E0.b_2.x(composer, setMeasurePolicy, rowPolicy);
                        E0.b_2.x(composer, setLocalMap, rowLocalMap);
                        if (composer.O || !Intrinsics.areEqual(composer.M(), rowKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer, rowKeyHash, setKeyHash);
                        }
                        E0.b_2.x(composer, setModifier, rowModifier);
                        x2_2.a(androidx.compose.foundation.layout.c_2.p(28), 0L, 0.0F, 0L, 0, composer, 6, 30);
                        b4_2.b(j8_2.a(2131821723, composer),
                                androidx.compose.foundation.layout.a_2.k(modifier, 12, 0.0F, 0.0F, 0.0F, 14), 0L, 0L, null,
                                null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                        // Closes the row with p(true), then the loading group with p(false).
                        composer.p(true);
                        composer.p(false);
                    } else {
                        ArrayList peers = (ArrayList) this.app;
                        // Not loading and no peers: one text only.
                        if (peers.isEmpty()) {
                            composer.X(-894477090);
                            b4_2.b(j8_2.a(2131821722, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                    null, composer, 0, 0, 131070);
                            composer.p(false);
                        } else {
                            composer.X(-894301723);
                            b4_2.b(j8_2.a(2131821718, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                    null, composer, 0, 0, 131070);
                            // Indexed loop over the ArrayList; index is advanced before the item
                            // is used.
                            int size = peers.size();
                            int index = 0;
                            while (index < size) {
                                Object item = peers.get(index);
                                index++;
                                PeerInfo peerInfo = (PeerInfo) item;
                                // When displayLabel() is null, the label falls back to Q6.l_2.Z(8,
                                // hex of the peer id), so the button and handler always get a
                                // non-null label.
                                String displayLabel = peerInfo.displayLabel();
                                if (displayLabel == null) {
                                    displayLabel = Q6.l_2.Z(8, HexKt.toHex(peerInfo.peerId));
                                }
                                // 2131821726 is used only when the peer is neither connected nor
                                // has a Noise session; either flag being true selects 2131821725.
                                int labelRes = !peerInfo.connected && !peerInfo.hasNoiseSession ? 2131821726 : 2131821725;
                                // enabled reads loading again for each row; this branch is reached
                                // only when loading was false at the check above.
                                boolean enabled = !(Boolean) loading.getValue();
                                Q0.r_2 fullWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                                T6.y_2 coroutineScope = (T6.y_2) this.scope;
                                boolean changedScope = composer.i(coroutineScope);
                                FileTransferService fileTransferService = (FileTransferService) this.peerState;
                                boolean changedService = changedScope | composer.i(fileTransferService);
                                IncomingTransferSummary incomingTransferSummary = (IncomingTransferSummary) this.state;
                                // The handler is keyed on scope, service, summary, PeerInfo,
                                // onResult, context and label; nameState is not compared.
                                boolean changedSummary = changedService | composer.i(incomingTransferSummary) | composer.i(peerInfo);
                                Function1 onResult = (Function1) this.callback;
                                boolean changedCallback = changedSummary | composer.g(onResult);
                                Context context = (Context) this.context;
                                boolean changed = changedCallback | composer.i(context) | composer.g(displayLabel);
                                Object rememberedValue = composer.M();
                                if (changed || rememberedValue == E0.k_2.a) {
                                    E0.Z_2 name = (E0.Z_2) this.nameState;
                                    // The same loading holder that gates this branch is passed
                                    // into the handler.
                                    ViewActionHandler handler = new ViewActionHandler(coroutineScope, loading, fileTransferService, incomingTransferSummary, peerInfo, onResult, context, displayLabel, name);
                                    composer.h0(handler);
                                    rememberedValue = handler;
                                }
                                // TextButtonContent gets the chosen resource, the context and the
                                // label.
                                z2_2.k((Function0) rememberedValue, fullWidth, enabled, null, null, null,
                                        M0.l_2.d(541859373, new TextButtonContent(labelRes, context, displayLabel), composer), composer, 805306416, 504);
                            }
                            composer.p(false);
                        }
                    }
                    composer.p(true);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                E0.o_2 composer = (E0.o_2) first;
                int changedFlags = (Integer) second;
                if (composer.P(changedFlags & 1, (changedFlags & 3) != 2)) {
                    T6.y_2 coroutineScope = (T6.y_2) this.scope;
                    // The export ActionTask is rebuilt when scope, app, summary, context or dialog
                    // host changes; the three holders are passed on without being compared.
                    boolean changedScope = composer.i(coroutineScope);
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.app;
                    boolean changedApp = changedScope | composer.i(renbeRoApp);
                    IncomingTransferSummary incomingTransferSummary = (IncomingTransferSummary) this.state;
                    boolean changedSummary = changedApp | composer.i(incomingTransferSummary);
                    Context context = (Context) this.context;
                    boolean changedContext = changedSummary | composer.i(context);
                    d.i dialogHostState = (d.i) this.callback;
                    boolean changed = changedContext | composer.i(dialogHostState);
                    Object rememberedValue = composer.M();
                    if (changed || rememberedValue == E0.k_2.a) {
                        E0.Z_2 flag = (E0.Z_2) this.flagState;
                        E0.Z_2 name = (E0.Z_2) this.nameState;
                        E0.Z_2 peer = (E0.Z_2) this.peerState;
                        ActionTask actionTask = new ActionTask(flag, name, peer, coroutineScope, context, renbeRoApp, dialogHostState, incomingTransferSummary);
                        composer.h0(actionTask);
                        rememberedValue = actionTask;
                    }
                    // The remembered ActionTask is passed as the action, with
                    // ComposableSingletons.exportButtonLabel as content.
                    z2_2.k((Function0) rememberedValue, null, false, null, null, null, ComposableSingletons.exportButtonLabel, composer, 805306368, 510);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            default: {
                E0.o_2 composer = (E0.o_2) first;
                ((Integer) second).intValue();
                // Reached for any kind outside 0 to 4: context must hold an
                // IncomingTransferSummary, and the seven action slots go to TransferCard in
                // constructor order.
                int updateChangedFlags = E0.b_2.A(1);
                Function0 action6 = (Function0) this.state;
                Function0 action7 = (Function0) this.callback;
                AccountScreenKt.TransferCard((IncomingTransferSummary) this.context, (Function0) this.app, (Function0) this.scope, (Function0) this.flagState, (Function0) this.nameState,
                        (Function0) this.peerState, action6, action7, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
