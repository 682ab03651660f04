/*
 * Packs nine different Compose content bodies into one two-argument function object: kind picks
 * the branch in f, and arg1 to arg3 carry that branch's inputs, which f casts to the types it
 * needs. The branches for kinds 0, 1, 5 and the default only pass their inputs on to a named
 * screen function. Kinds 2 to 4 build UI directly: a text-field form over list and choice states,
 * a message detail column, or an attachment button. Kinds 6 to 8 build a single button whose click
 * callback is stored through the composer and kept across passes. Callers must pair each kind with
 * arguments in the order the chosen constructor stores them, because two of the constructors swap
 * the second and third values.
 */
package app.renbero.chat;

import B0.b4_2;
import B0.n2_2;
import B0.z2_2;

import P5.V7_2;
import P5.j8_2;
import P5.x0_2;

import app.renbero.R;
import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.ButtonLabelContent2;
import app.renbero.ui.ButtonLabelContent3;
import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.ContactKeyAction;
import app.renbero.ui.CounterLabelComposable;
import app.renbero.ui.RemoveItemAction;
import app.renbero.ui.ResetStateAction;
import app.renbero.ui.TruncatedListSetter;

import androidx.compose.foundation.layout.LayoutWeightElement;

import app.renbero.RenbeRoApp;
import app.renbero.shared.ui.HelpTopic;
import app.renbero.ui.MainSection;
import app.renbero.ui.model.DeliveryRoute;
import app.renbero.transfer.IncomingTransferSummary;
import app.renbero.transfer.OutgoingTransferSummary;
import app.renbero.delivery2.PersonInfo;
import app.browser.DispatchLambda;
import app.browser.RemoteDescriptionAction;
import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.chat.ChatMessageEditVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ChatScreenContent implements H6.e_2 {
    /**
     * Selects the branch of f. The first constructor always sets it to 5; the other two take it
     * from an int parameter. Any value outside 0 to 8 falls through to the default branch.
     */
    public final int kind;
    /**
     * What arg1, arg2 and arg3 hold depends on kind. f casts each one to its branch's type, so a
     * wrong pairing fails with a ClassCastException during composition, not at construction.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Builds the kind-5 instance for ContactsScreen and stores the three arguments in the order
     * given; the int parameter is not read.
     */
    public ChatScreenContent(H6.c_2 function1, H6.a_2 function0, M0.f_2 composableIcon, int i) {
        this.kind = 5;
        this.arg1 = function1;
        this.arg2 = function0;
        this.arg3 = composableIcon;
    }

    /**
     * Stores second in arg3 and third in arg2. So for kind 0, a call (topic, text, callback, 0)
     * ends up as HelpSheet(topic, text, callback).
     */
    public ChatScreenContent(Object first, Object second, Object third, int i) {
        this.kind = i;
        this.arg1 = first;
        this.arg3 = second;
        this.arg2 = third;
    }

    /**
     * Uses the same swapped storage as the four-argument constructor, but kind comes from i2 and i
     * is not read.
     */
    public ChatScreenContent(Object first, Object second, Object third, int i, int i2) {
        this.kind = i2;
        this.arg1 = first;
        this.arg3 = second;
        this.arg2 = third;
    }

    @Override
    public final Object f(Object composerArg, Object flagsArg) {
        switch (this.kind) {
            case 0:
                E0.o_2 composer = (E0.o_2) composerArg;
                ((Integer) flagsArg).getClass();
                int changed = E0.b_2.A(385);
                AppScreensKt.HelpSheet((HelpTopic) this.arg1, (String) this.arg3, (H6.a_2) this.arg2, composer, changed);
                return s6.x_2.a;
            case 1:
                E0.o_2 composer2 = (E0.o_2) composerArg;
                ((Integer) flagsArg).getClass();
                int changed2 = E0.b_2.A(7);
                AppScreensKt.BottomBar((MainSection) this.arg1, (H6.c_2) this.arg3, (Map) this.arg2, composer2, changed2);
                return s6.x_2.a;
            case 2:
                E0.o_2 composer3 = (E0.o_2) composerArg;
                int flags = ((Integer) flagsArg).intValue();
                // Builds a column containing a text field bound to arg1's state, one editable row
                // per entry in arg3's list state, an optional trailing button, and a row of two
                // buttons acting on arg2's state.
                if (composer3.P(flags & 1, (flags & 3) != 2)) {
                    float spacing = 8;
                    m0.h_2 arrangement = m0.k_2.h(spacing);
                    m0.v_2 columnPolicy = m0.u_2.a(arrangement, Q0.c_2.X, composer3, 6);
                    int compoundKey = composer3.P;
                    E0.m0_2 localMap = composer3.m();
                    Q0.o_2 modifier = Q0.o_2.a;
                    Q0.r_2 materialized = Q0.a_2.c(composer3, modifier);
                    p1.j_2.l2.getClass();
                    p1.z_2 nodeFactory = p1.i.b;
                    // Node emission runs in a fixed order: a0, then l with the factory when O is
                    // set (k0 otherwise), then the policy, local map, compound key and modifier
                    // are set. The final p(true) of this case closes the column.
                    composer3.a0();
                    if (composer3.O) {
                        composer3.l(nodeFactory);
                    } else {
                        composer3.k0();
                    }
                    E0.b_2.x(composer3, p1.i.e, columnPolicy);
                    E0.b_2.x(composer3, p1.i.d, localMap);
                    p1.h_2 setCompoundKey = p1.i.f;
                    // The compound key is written only when O is set or the value read back by M
                    // differs from compoundKey, so an unchanged key causes no write.
                    if (composer3.O || !I6.m_2.a(composer3.M(), Integer.valueOf(compoundKey))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKey, composer3, compoundKey, setCompoundKey);
                    }
                    E0.b_2.x(composer3, p1.i.c, materialized);
                    E0.Z_2 textState = (E0.Z_2) this.arg1;
                    String text = (String) textState.getValue();
                    // The text callback is built only once. M returns the stored value, and only
                    // the sentinel E0.k_2.a leads to creating an AnswerTimeoutContinuation over
                    // textState and storing it with h0.
                    Object onTextChange = composer3.M();
                    Object empty = E0.k_2.a;
                    if (onTextChange == empty) {
                        onTextChange = new AnswerTimeoutContinuation(textState, 20);
                        composer3.h0(onTextChange);
                    }
                    n2_2.a(text, (H6.c_2) onTextChange, null, false, null, ComposableSingletons.lambda205, null, null, null, null, null, true, 0, 0, null, null, composer3, 1572912, 12582912, 8257468);
                    composer3.X(1590017746);
                    E0.Z_2 itemsState = (E0.Z_2) this.arg3;
                    Iterator iterator = ((List) itemsState.getValue()).iterator();
                    int index = 0;
                    // index counts from 0 alongside the iterator. It is the position passed to
                    // each row's setter, remove action and label.
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        int nextIndex = index + 1;
                        // The counter turns negative only after wrapping past Integer.MAX_VALUE.
                        // In that case V7_2.m is called and the loop ends by throwing a
                        // NullPointerException.
                        if (index < 0) {
                            V7_2.m();
                            throw null;
                        }
                        String item = (String) next;
                        Q0.i centerVertically = Q0.c_2.M;
                        m0.U_2 rowPolicy = m0.T_2.a(m0.k_2.a, centerVertically, composer3, 48);
                        int rowKey = composer3.P;
                        E0.m0_2 rowLocalMap = composer3.m();
                        Q0.r_2 rowModifier = Q0.a_2.c(composer3, modifier);
                        p1.j_2.l2.getClass();
                        p1.z_2 rowNodeFactory = p1.i.b;
                        composer3.a0();
                        if (composer3.O) {
                            composer3.l(rowNodeFactory);
                        } else {
                            composer3.k0();
                        }
                        E0.b_2.x(composer3, p1.i.e, rowPolicy);
                        E0.b_2.x(composer3, p1.i.d, rowLocalMap);
                        p1.h_2 rowSetCompoundKey = p1.i.f;
                        if (composer3.O || !I6.m_2.a(composer3.M(), Integer.valueOf(rowKey))) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(rowKey, composer3, rowKey, rowSetCompoundKey);
                        }
                        E0.b_2.x(composer3, p1.i.c, rowModifier);
                        if (!(1.0f > 0.0d)) {
                            n0.a_2.a("invalid weight; must be greater than zero");
                        }
                        // Weight 1 with fill set to true makes the text field take the width left
                        // in the row beside the optional button.
                        LayoutWeightElement weight = new LayoutWeightElement(1.0f, true);
                        // The item callback is rebuilt when e reports that the index changed. A
                        // row that moves to a new position then writes through a
                        // TruncatedListSetter bound to its new index.
                        boolean indexChanged = composer3.e(index);
                        Object onItemChange = composer3.M();
                        if (indexChanged || onItemChange == empty) {
                            onItemChange = new TruncatedListSetter(itemsState, index);
                            composer3.h0(onItemChange);
                        }
                        n2_2.a(item, (H6.c_2) onItemChange, weight, false, null, M0.l_2.d(1122334595, new CounterLabelComposable(index), composer3), null, null, null, null, null, true, 0, 0, null, null, composer3, 1572864, 12582912, 8257464);
                        // Per-row buttons appear only while the list holds more than two entries.
                        // With three entries every row gets one; with two, no row does.
                        if (((List) itemsState.getValue()).size() > 2) {
                            // Each branch calls X with its own constant, and both paths reach the
                            // shared p(false) below, so the calls stay paired whichever branch
                            // runs.
                            composer3.X(-1578263400);
                            boolean removeChanged = composer3.e(index);
                            Object onRemove = composer3.M();
                            if (removeChanged || onRemove == empty) {
                                onRemove = new RemoveItemAction(itemsState, index, 1);
                                composer3.h0(onRemove);
                            }
                            z2_2.k((H6.a_2) onRemove, null, false, null, null, null, ComposableSingletons.lambda154, composer3, 805306368, 510);
                        } else {
                            composer3.X(-1687588155);
                        }
                        // p(false) closes the optional button group, and p(true) closes the row
                        // node opened for this entry.
                        composer3.p(false);
                        composer3.p(true);
                        index = nextIndex;
                    }
                    composer3.p(false);
                    // The trailing ResetStateAction button over itemsState is shown only while the
                    // list has fewer than six entries; at six, an empty group takes its place.
                    if (((List) itemsState.getValue()).size() < 6) {
                        composer3.X(2046855403);
                        Object onAdd = composer3.M();
                        if (onAdd == empty) {
                            onAdd = new ResetStateAction(itemsState, 2);
                            composer3.h0(onAdd);
                        }
                        z2_2.k((H6.a_2) onAdd, null, false, null, null, null, ComposableSingletons.lambda207, composer3, 805306374, 510);
                    } else {
                        composer3.X(1937189307);
                    }
                    composer3.p(false);
                    m0.U_2 buttonRowPolicy = m0.T_2.a(m0.k_2.h(spacing), Q0.c_2.L, composer3, 6);
                    int buttonRowKey = composer3.P;
                    E0.m0_2 buttonRowLocalMap = composer3.m();
                    Q0.r_2 buttonRowModifier = Q0.a_2.c(composer3, modifier);
                    p1.j_2.l2.getClass();
                    p1.z_2 buttonRowNodeFactory = p1.i.b;
                    composer3.a0();
                    if (composer3.O) {
                        composer3.l(buttonRowNodeFactory);
                    } else {
                        composer3.k0();
                    }
                    E0.b_2.x(composer3, p1.i.e, buttonRowPolicy);
                    E0.b_2.x(composer3, p1.i.d, buttonRowLocalMap);
                    p1.h_2 buttonRowSetCompoundKey = p1.i.f;
                    if (composer3.O || !I6.m_2.a(composer3.M(), Integer.valueOf(buttonRowKey))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(buttonRowKey, composer3, buttonRowKey, buttonRowSetCompoundKey);
                    }
                    E0.b_2.x(composer3, p1.i.c, buttonRowModifier);
                    // Both buttons in this row act on choiceState through ResetStateAction, with
                    // codes 3 and 4, and take their labels from ButtonLabelContent3 with 0 and 1.
                    // Neither callback depends on a compared input, so each is built once.
                    Object onFirstButton = composer3.M();
                    E0.Z_2 choiceState = (E0.Z_2) this.arg2;
                    if (onFirstButton == empty) {
                        onFirstButton = new ResetStateAction(choiceState, 3);
                        composer3.h0(onFirstButton);
                    }
                    z2_2.i((H6.a_2) onFirstButton, null, false, null, null, null, null, M0.l_2.d(-754556719, new ButtonLabelContent3(choiceState, 0), composer3), composer3, 805306374, 510);
                    Object onSecondButton = composer3.M();
                    if (onSecondButton == empty) {
                        onSecondButton = new ResetStateAction(choiceState, 4);
                        composer3.h0(onSecondButton);
                    }
                    z2_2.i((H6.a_2) onSecondButton, null, false, null, null, null, null, M0.l_2.d(1578807418, new ButtonLabelContent3(choiceState, 1), composer3), composer3, 805306374, 510);
                    // Closes the button row first and then the outer column.
                    composer3.p(true);
                    composer3.p(true);
                } else {
                    composer3.S();
                }
                return s6.x_2.a;
            case 3:
                E0.o_2 composer4 = (E0.o_2) composerArg;
                int flags2 = ((Integer) flagsArg).intValue();
                if (composer4.P(flags2 & 1, (flags2 & 3) != 2)) {
                    m0.h_2 arrangement2 = m0.k_2.h(7);
                    m0.v_2 columnPolicy2 = m0.u_2.a(arrangement2, Q0.c_2.X, composer4, 6);
                    int compoundKey2 = composer4.P;
                    E0.m0_2 localMap2 = composer4.m();
                    Q0.o_2 modifier2 = Q0.o_2.a;
                    Q0.r_2 materialized2 = Q0.a_2.c(composer4, modifier2);
                    p1.j_2.l2.getClass();
                    p1.z_2 nodeFactory2 = p1.i.b;
                    composer4.a0();
                    if (composer4.O) {
                        composer4.l(nodeFactory2);
                    } else {
                        composer4.k0();
                    }
                    E0.b_2.x(composer4, p1.i.e, columnPolicy2);
                    E0.b_2.x(composer4, p1.i.d, localMap2);
                    p1.h_2 setCompoundKey2 = p1.i.f;
                    if (composer4.O || !I6.m_2.a(composer4.M(), Integer.valueOf(compoundKey2))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKey2, composer4, compoundKey2, setCompoundKey2);
                    }
                    E0.b_2.x(composer4, p1.i.c, materialized2);
                    // Case 3 lists message details as text lines: identifier, time, direction,
                    // optional route, edit count, and then each edit.
                    ChatMessage chatMessage = (ChatMessage) this.arg1;
                    // messageIdHex is preferred, and id is used when it is null.
                    String messageId = chatMessage.messageIdHex;
                    if (messageId == null) {
                        messageId = chatMessage.id;
                    }
                    b4_2.b(j8_2.b(R.string.chat_message_detail_id, new Object[]{messageId}, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                    // The time line shows the raw millisecond count, not a formatted date.
                    b4_2.b(j8_2.b(R.string.chat_message_detail_time, new Object[]{Long.valueOf(chatMessage.timestampMs)}, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                    String direction;
                    // Outgoing messages use the string resource. Others show arg3, which is the
                    // constructor's second argument; an empty X/p(false) pair keeps the group
                    // calls balanced on that path.
                    if (chatMessage.outgoing) {
                        direction = x0_2.i(composer4, 325365963, R.string.chat_message_direction_outgoing, composer4, false);
                    } else {
                        composer4.X(325367617);
                        composer4.p(false);
                        direction = (String) this.arg3;
                    }
                    b4_2.b(j8_2.b(R.string.chat_message_detail_direction, new Object[]{direction}, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                    DeliveryRoute deliveryRoute = chatMessage.route;
                    // The route line appears only when a route is set, and it shows the enum
                    // constant's name.
                    if (deliveryRoute != null) {
                        composer4.X(1496535844);
                        b4_2.b(j8_2.b(R.string.chat_message_detail_route, new Object[]{deliveryRoute.name()}, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                        composer4.p(false);
                    } else {
                        composer4.X(1496535843);
                        composer4.p(false);
                    }
                    // arg2 must be a ResolvedChatMessage. Its editHistory supplies both the count
                    // line and the numbered entries.
                    List editHistory = ((ResolvedChatMessage) this.arg2).editHistory;
                    b4_2.b(j8_2.b(R.string.chat_message_detail_edit_history_count, new Object[]{Integer.valueOf(editHistory.size())}, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                    composer4.X(325376898);
                    Iterator iterator2 = editHistory.iterator();
                    int index2 = 0;
                    while (iterator2.hasNext()) {
                        Object next2 = iterator2.next();
                        int nextIndex2 = index2 + 1;
                        if (index2 < 0) {
                            V7_2.m();
                            throw null;
                        }
                        // Entries are numbered from 1, so a history of two versions prints "1. "
                        // before the first text and "2. " before the second.
                        b4_2.b(nextIndex2 + ". " + ((ChatMessageEditVersion) next2).text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 3, 0, null, composer4, 0, 3072, 122878);
                        index2 = nextIndex2;
                    }
                    composer4.p(false);
                    composer4.p(true);
                } else {
                    composer4.S();
                }
                return s6.x_2.a;
            case 4:
                E0.o_2 composer5 = (E0.o_2) composerArg;
                int flags3 = ((Integer) flagsArg).intValue();
                if (composer5.P(flags3 & 1, (flags3 & 3) != 2)) {
                    // Case 4 shows ActionButton with arg2 when the arg1 list is empty. Otherwise
                    // it shows a button that runs a ResetStateAction over arg3's state, with a
                    // description taken from a string resource.
                    if (((ArrayList) this.arg1).isEmpty()) {
                        composer5.X(496061262);
                        ComposableSingletons.ActionButton((H6.a_2) this.arg2, composer5, 0);
                        composer5.p(false);
                    } else {
                        composer5.X(495372566);
                        String description = j8_2.a(R.string.chat_remove_attached_image_content_description, composer5);
                        E0.Z_2 attachmentState = (E0.Z_2) this.arg3;
                        // The button callback is rebuilt when g reports that attachmentState
                        // changed. The semantics lambda is rebuilt when the description string
                        // changes, so a new string yields a new RemoteDescriptionAction.
                        boolean stateChanged = composer5.g(attachmentState);
                        Object onRemoveImage = composer5.M();
                        Object empty2 = E0.k_2.a;
                        if (stateChanged || onRemoveImage == empty2) {
                            onRemoveImage = new ResetStateAction(attachmentState, 14);
                            composer5.h0(onRemoveImage);
                        }
                        H6.a_2 removeAction = (H6.a_2) onRemoveImage;
                        Q0.o_2 modifier3 = Q0.o_2.a;
                        boolean descriptionChanged = composer5.g(description);
                        Object semantics = composer5.M();
                        if (descriptionChanged || semantics == empty2) {
                            semantics = new RemoteDescriptionAction(description, 12);
                            composer5.h0(semantics);
                        }
                        z2_2.g(removeAction, x1.m_2.a(modifier3, false, (H6.c_2) semantics), false, null, ComposableSingletons.lambda134, composer5, 196608, 28);
                        composer5.p(false);
                    }
                } else {
                    composer5.S();
                }
                return s6.x_2.a;
            case 5:
                E0.o_2 composer6 = (E0.o_2) composerArg;
                ((Integer) flagsArg).getClass();
                // As in cases 0 and 1, the flags value is not passed on; E0.b_2.A(385) supplies
                // the value that is.
                int changed3 = E0.b_2.A(385);
                AccountScreenKt.ContactsScreen((H6.c_2) this.arg1, (H6.a_2) this.arg2, (M0.f_2) this.arg3, composer6, changed3);
                return s6.x_2.a;
            case 6:
                E0.o_2 composer7 = (E0.o_2) composerArg;
                int flags4 = ((Integer) flagsArg).intValue();
                if (composer7.P(flags4 & 1, (flags4 & 3) != 2)) {
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.arg1;
                    // The non-short-circuit | makes every i and g comparison run on each pass,
                    // even after an earlier one has already reported a change.
                    boolean inputsChanged = composer7.i(renbeRoApp) | composer7.i((PersonInfo) this.arg3);
                    E0.Z_2 keyState = (E0.Z_2) this.arg2;
                    boolean allChanged = inputsChanged | composer7.g(keyState);
                    Object onClick = composer7.M();
                    if (allChanged || onClick == E0.k_2.a) {
                        // A new ContactKeyAction captures the current app, PersonInfo and key
                        // state whenever any of the three changed.
                        onClick = new ContactKeyAction(renbeRoApp, (PersonInfo) this.arg3, keyState, 0);
                        composer7.h0(onClick);
                    }
                    z2_2.b((H6.a_2) onClick, null, false, null, null, null, null, null, ComposableSingletons.lambda305, composer7, 805306368, 510);
                } else {
                    composer7.S();
                }
                return s6.x_2.a;
            case 7:
                E0.o_2 composer8 = (E0.o_2) composerArg;
                int flags5 = ((Integer) flagsArg).intValue();
                if (composer8.P(flags5 & 1, (flags5 & 3) != 2)) {
                    RenbeRoApp renbeRoApp2 = (RenbeRoApp) this.arg1;
                    // Only the app and the IncomingTransferSummary are compared. arg2's state is
                    // captured when the callback is built, but a different state instance on its
                    // own does not trigger a rebuild.
                    boolean inputsChanged2 = composer8.i(renbeRoApp2) | composer8.i((IncomingTransferSummary) this.arg3);
                    Object onClick2 = composer8.M();
                    if (inputsChanged2 || onClick2 == E0.k_2.a) {
                        onClick2 = new DispatchLambda(renbeRoApp2, (IncomingTransferSummary) this.arg3, (E0.Z_2) this.arg2, 16);
                        composer8.h0(onClick2);
                    }
                    z2_2.k((H6.a_2) onClick2, null, false, null, null, null, ComposableSingletons.lambda316, composer8, 805306368, 510);
                } else {
                    composer8.S();
                }
                return s6.x_2.a;
            case 8:
                E0.o_2 composer9 = (E0.o_2) composerArg;
                int flags6 = ((Integer) flagsArg).intValue();
                if (composer9.P(flags6 & 1, (flags6 & 3) != 2)) {
                    // arg1 is compared with g and the app with i. The same OutgoingTransferSummary
                    // also feeds the label through ButtonLabelContent2.
                    boolean summaryChanged = composer9.g(this.arg1);
                    RenbeRoApp renbeRoApp3 = (RenbeRoApp) this.arg3;
                    boolean inputsChanged3 = summaryChanged | composer9.i(renbeRoApp3);
                    Object onClick3 = composer9.M();
                    if (inputsChanged3 || onClick3 == E0.k_2.a) {
                        onClick3 = new DispatchLambda((OutgoingTransferSummary) this.arg1, renbeRoApp3, (E0.Z_2) this.arg2, 19);
                        composer9.h0(onClick3);
                    }
                    z2_2.k((H6.a_2) onClick3, null, false, null, null, null, M0.l_2.d(313013606, new ButtonLabelContent2((OutgoingTransferSummary) this.arg1, 0), composer9), composer9, 805306368, 510);
                } else {
                    composer9.S();
                }
                return s6.x_2.a;
            default:
                E0.o_2 composer10 = (E0.o_2) composerArg;
                ((Integer) flagsArg).getClass();
                int changed4 = E0.b_2.A(439);
                // Any other kind, including negative values, is passed to EmbeddedAndroidView. The
                // argument order there places arg3 before arg2.
                AccountScreenKt.EmbeddedAndroidView(changed4, composer10, (H6.c_2) this.arg1, (H6.c_2) this.arg3, (Q0.r_2) this.arg2);
                return s6.x_2.a;
        }
    }
}
