/*
 * Builds the body of a composable lambda in one of two shapes, chosen by kind. Kind 0 lays out a
 * column for circles: loading text, an action row, a status line, incoming-request items, and then
 * either a blocked notice, an initializing notice or a message list, all driven by four store
 * health values and a query string. Kind 1 builds a ChatListContent and passes it to b7_2.a. Each
 * constructor fixes kind and fills the same shared fields with different types, so d must cast
 * every field according to kind. Action objects are read back with composer.M() and replaced
 * through composer.h0 only when composer.i or composer.g reports a change, or when the value read
 * is the E0.k_2.a marker.
 */
package app.renbero.ui;

import android.content.Context;

import androidx.compose.foundation.layout.a_2;
import androidx.compose.foundation.layout.c_2;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.chat.BooleanStateSetter;
import app.renbero.circle.CircleContentEnvelopeStoreHealth;
import app.renbero.circle.CircleDeliveryTrackerHealth;
import app.renbero.circle.CircleIndexEnvelopeStoreHealth;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.delivery.RenbeRoTask;
import app.renbero.delivery.UiActionRunner;
import app.renbero.mesh.MeshNode;
import app.renbero.ui.screens.ChatListContent;
import app.circle.envelope.PendingRequest;

import O5.M6_2;

import P5.b7_2;
import P5.j8_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements H6.f_2 through d, which casts its three Object arguments to a scope, a composer and
 * an Integer of change bits.
 */
public final class CircleScreenContent implements H6.f_2 {
    // Selects which of the two content bodies d(...) renders.
    public final int kind;
    public final E0.Z_2 messagePolicy;
    /**
     * Field types depend on the constructor. The kind 1 constructor stores values whose types
     * match the names. The kind 0 constructor reuses collector, onAction, circles and members for
     * the four health values, query for a String, incoming and pending for lists, launcher for a
     * d.i and counterState for an E0.f0_2.
     */
    public final Object collector;
    public final E0.Z_2 pendingRequest;
    public final Object onAction;
    public final Serializable circles;
    public final Serializable members;
    public final E0.Z_2 contactSave;
    public final E0.Z_2 chat;
    public final E0.Z_2 messageList;
    public final E0.Z_2 messages;
    public final E0.Z_2 deleteChat;
    public final Object query;
    public final E0.Z_2 onCleared;
    public final Context context;
    public final RenbeRoApp appContext;
    public final Object incoming;
    /**
     * In kind 0 only its emptiness is read, and it decides whether the BooleanStateSetter entry is
     * added after the action row.
     */
    public final List meshClient;
    public final Object pending;
    public final Object launcher;
    public final Object counterState;
    /**
     * Handed to MessageListContent in kind 0 and to ChatListContent in kind 1, but in kind 1 it is
     * not part of the change check.
     */
    public final E0.Z_2 domainModel;

    /**
     * Sets kind 1 so d takes the default branch. ChatListContent later receives these arguments in
     * this same parameter order.
     */
    public CircleScreenContent(E0.Z_2 messagePolicy, E0.Z_2 pendingRequest, E0.Z_2 contactSave, E0.Z_2 chat,
            E0.Z_2 messageList, E0.Z_2 messages, E0.Z_2 deleteChat, E0.Z_2 onCleared, E0.Z_2 domainModel,
            H6.a_2 onAction, H6.c_2 launcher, H6.c_2 counterState, M6_2 collector, Context context,
            RenbeRoApp appContext, MeshNode incoming, ArrayList circles, ArrayList members, List meshClient,
            Map pending, Set query) {
        this.kind = 1;
        this.messagePolicy = messagePolicy;
        this.collector = collector;
        this.pendingRequest = pendingRequest;
        this.onAction = onAction;
        this.circles = circles;
        this.members = members;
        this.contactSave = contactSave;
        this.chat = chat;
        this.messageList = messageList;
        this.messages = messages;
        this.deleteChat = deleteChat;
        this.query = query;
        this.onCleared = onCleared;
        this.context = context;
        this.appContext = appContext;
        this.incoming = incoming;
        this.meshClient = meshClient;
        this.pending = pending;
        this.launcher = launcher;
        this.counterState = counterState;
        this.domainModel = domainModel;
    }

    /**
     * Sets kind 0 and stores the four health values in collector, onAction, circles and members;
     * in d, healthy_1 then requires each of them to be HEALTHY.
     */
    public CircleScreenContent(CircleStateStoreHealth stateHealth, CircleIndexEnvelopeStoreHealth indexHealth,
            CircleContentEnvelopeStoreHealth contentHealth, CircleDeliveryTrackerHealth deliveryHealth, String query,
            List meshClient, List incoming, List pending, RenbeRoApp appContext, Context context,
            E0.Z_2 messagePolicy, d.i launcher, E0.Z_2 pendingRequest, E0.f0_2 counterState, E0.Z_2 contactSave,
            E0.Z_2 chat, E0.Z_2 messageList, E0.Z_2 messages, E0.Z_2 deleteChat, E0.Z_2 onCleared,
            E0.Z_2 domainModel) {
        this.kind = 0;
        this.collector = stateHealth;
        this.onAction = indexHealth;
        this.circles = contentHealth;
        this.members = deliveryHealth;
        this.query = query;
        this.meshClient = meshClient;
        this.incoming = incoming;
        this.pending = pending;
        this.appContext = appContext;
        this.context = context;
        this.messagePolicy = messagePolicy;
        this.launcher = launcher;
        this.pendingRequest = pendingRequest;
        this.counterState = counterState;
        this.contactSave = contactSave;
        this.chat = chat;
        this.messageList = messageList;
        this.messages = messages;
        this.deleteChat = deleteChat;
        this.onCleared = onCleared;
        this.domainModel = domainModel;
    }

    @Override
    public final Object d(Object scope, Object composerArg, Object changedFlags) {
        // Any kind other than 0 falls to the default branch, and the constructors only ever set 0
        // or 1.
        switch (this.kind) {
            case 0:
                {
                    m0.N_2 boxScope = (m0.N_2) scope;
                    E0.o_2 composer = (E0.o_2) composerArg;
                    int dirty = (Integer) changedFlags;
                    // When bits 2 and 4 (mask 6) of the incoming flags are both clear,
                    // composer.g(boxScope) decides whether 4 or 2 is OR-ed in. Example:
                    // changedFlags 0 with g returning false gives dirty 2; dirty & 19 is then 2,
                    // not 18, so composer.P receives true as its second argument. With dirty 18
                    // that argument is false, and if composer.P returns false the else branch
                    // calls composer.S() instead of running the body.
                    if ((dirty & 6) == 0) {
                        dirty |= composer.g(boxScope) ? 4 : 2;
                    }
                    if (composer.P(dirty & 1, (dirty & 19) != 18)) {
                        Q0.o_2 modifier = Q0.o_2.a;
                        Q0.r_2 padding = a_2.j(a_2.g(c_2.c, boxScope), 16, 0.0F, 2);
                        // The value 12 serves as the column spacing and also as the second offset
                        // that a_2.k gets for the loading text.
                        float gap = 12;
                        m0.h_2 spacingSpec = m0.k_2.h(gap);
                        Q0.h_2 startAlignment = Q0.c_2.X;
                        m0.v_2 columnMeasurePolicy = m0.u_2.a(spacingSpec, startAlignment, composer, 6);
                        int compoundKey = composer.P;
                        E0.m0_2 compositionContext = composer.m();
                        Q0.r_2 modifierChain = Q0.a_2.c(composer, padding);
                        p1.z_2 layoutNode = p1.i.b;
                        // The a0, then l-or-k0, then setter sequence repeats for the action row
                        // and for each request item, and each one is later closed by a
                        // composer.p(true). Here that call is the one at the end of this branch,
                        // so keep both halves together when moving code.
                        composer.a0();
                        if (composer.O) {
                            composer.l(layoutNode);
                        } else {
                            composer.k0();
                        }
                        p1.h_2 layoutIntSetter = p1.i.e;
                        E0.b_2.x(composer, layoutIntSetter, columnMeasurePolicy);
                        p1.h_2 layoutIntSetter2 = p1.i.d;
                        E0.b_2.x(composer, layoutIntSetter2, compositionContext);
                        p1.h_2 layoutIntSetter3 = p1.i.f;
                        if (composer.O || !I6.m_2.a(composer.M(), compoundKey)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKey, composer, compoundKey, layoutIntSetter3);
                        }
                        p1.h_2 modifierSetter = p1.i.c;
                        E0.b_2.x(composer, modifierSetter, modifierChain);

                        CircleStateStoreHealth circleStateStoreHealth = (CircleStateStoreHealth) this.collector;
                        // True only when all four stores equal HEALTHY. Any other value in any one
                        // of them passes false to both row actions, shows the loading text and
                        // replaces the message list with circle_blocked.
                        boolean healthy_1 = (circleStateStoreHealth == CircleStateStoreHealth.HEALTHY
                                && (CircleIndexEnvelopeStoreHealth) this.onAction == CircleIndexEnvelopeStoreHealth.HEALTHY
                                && (CircleContentEnvelopeStoreHealth) this.circles == CircleContentEnvelopeStoreHealth.HEALTHY
                                && (CircleDeliveryTrackerHealth) this.members == CircleDeliveryTrackerHealth.HEALTHY);

                        E0.U_2 emptyMarker = E0.k_2.a;
                        RenbeRoApp renbeRoApp = this.appContext;
                        Context context = this.context;
                        // A non-null query string skips the loading text, the action row and the
                        // incoming-request list, but it is still handed to MessageListContent as
                        // log.
                        String log = (String) this.query;
                        // The same pendingRequest state object is given to RenbeRoTask, to both
                        // UiActionRunner uses and to MessageListContent, and its value is shown as
                        // the status text below.
                        E0.Z_2 detailedContent = this.pendingRequest;
                        E0.f0_2 counterState = (E0.f0_2) this.counterState;

                        if (log == null) {
                            // Every composer.X call on a path is closed by a composer.p(false) on
                            // that same path. Branches that render nothing still call X with
                            // 7090134 so the pairing holds.
                            composer.X(14793882);
                            if (!healthy_1) {
                                composer.X(14807522);
                                String loadingText = j8_2.a(R.string.circle_loading, composer);
                                A1.N_2 textStyle = ((B0.j4_2) composer.k(B0.k4_2.a)).k;
                                long textColor = ((B0.r0_2) composer.k(B0.t0_2.a)).w;

                                B0.b4_2.b(loadingText, a_2.k(modifier, 0.0F, gap, 0.0F, 0.0F, 13), textColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 48, 0, 65528);
                                composer.p(false);
                            } else {
                                composer.X(7090134);
                                composer.p(false);
                            }
                            m0.U_2 rowMeasurePolicy = m0.T_2.a(m0.k_2.h(8), Q0.c_2.L, composer, 6);
                            int rowKey = composer.P;
                            E0.m0_2 rowContext = composer.m();
                            Q0.r_2 rowModifier = Q0.a_2.c(composer, modifier);
                            composer.a0();
                            if (composer.O) {
                                composer.l(layoutNode);
                            } else {
                                composer.k0();
                            }
                            E0.b_2.x(composer, layoutIntSetter, rowMeasurePolicy);
                            E0.b_2.x(composer, layoutIntSetter2, rowContext);
                            if (composer.O || !I6.m_2.a(composer.M(), rowKey)) {
                                com.google.crypto.tink.shaded.protobuf.a_2.s(rowKey, composer, rowKey, layoutIntSetter3);
                            }
                            E0.b_2.x(composer, modifierSetter, rowModifier);
                            // The task is rebuilt only when renbeRoApp or context reports a change
                            // or composer.M() returns the marker. detailedContent and counterState
                            // are captured but not part of this check.
                            boolean changed = composer.i(renbeRoApp) | composer.i(context);

                            Object value = composer.M();
                            if (changed || value == emptyMarker) {
                                RenbeRoTask createGroupUiAction = new RenbeRoTask(renbeRoApp, context, detailedContent, counterState, 5);
                                composer.h0(createGroupUiAction);
                                value = createGroupUiAction;
                            }
                            // Both row actions take healthy_1 as their third argument, so they
                            // follow the same health condition that shows the loading text.
                            B0.z2_2.b((H6.a_2) value, null, healthy_1, null, null, null, null, null, ComposableSingletons.joinCircleContent, composer, 805306368, 506);
                            boolean inviteAction = composer.i(renbeRoApp);
                            Object listValue = composer.M();
                            if (inviteAction || listValue == emptyMarker) {
                                // Keyed on renbeRoApp alone, so new contactSave, chat or
                                // messageList states do not rebuild this runner.
                                UiActionRunner listAction = new UiActionRunner(renbeRoApp, this.contactSave, this.chat, this.messageList, detailedContent, 4);
                                composer.h0(listAction);
                                listValue = listAction;
                            }
                            B0.z2_2.i((H6.a_2) listValue, null, healthy_1, null, null, null, null, ComposableSingletons.circleListContent, composer, 805306368, 506);
                            composer.p(true);

                            // The BooleanStateSetter is created only when composer.M() returns the
                            // marker and has no change keys, so a later messages state is never
                            // swapped in.
                            if (!this.meshClient.isEmpty()) {
                                composer.X(16131160);
                                Object addValue = composer.M();
                                if (addValue == emptyMarker) {
                                    BooleanStateSetter callback = new BooleanStateSetter(this.messages, 24);
                                    composer.h0(callback);
                                    addValue = callback;
                                }
                                B0.z2_2.k((H6.a_2) addValue, null, false, null, null, null, ComposableSingletons.addButtonContent, composer, 805306374, 510);
                            } else {
                                composer.X(7090134);
                            }
                            composer.p(false);
                        } else {
                            composer.X(7090134);
                        }

                        composer.p(false);

                        // Read on every run of the body regardless of query or health; a null
                        // value skips the status text.
                        String statusText = (String) detailedContent.getValue();
                        if (statusText == null) {
                            composer.X(16350329);
                            composer.p(false);
                        } else {
                            composer.X(16350330);
                            A1.N_2 statusStyle = ((B0.j4_2) composer.k(B0.k4_2.a)).l;

                            B0.b4_2.b(statusText, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, statusStyle, composer, 0, 0, 65534);
                            composer.p(false);
                        }

                        if (log == null) {
                            composer.X(16483506);
                            // Adds one column per PendingRequest in incoming, each holding the
                            // circle_author_message text and its own UiActionRunner. An empty list
                            // renders nothing, and the X before the loop is still closed by the
                            // p(false) after it.
                            for (PendingRequest request : (List<PendingRequest>) this.incoming) {
                                Q0.r_2 itemModifier = a_2.j(c_2.d(modifier, 1.0F), 0.0F, 6, 1);
                                m0.v_2 itemMeasurePolicy = m0.u_2.a(m0.k_2.c, startAlignment, composer, 0);
                                int itemKey = composer.P;

                                E0.m0_2 itemContext = composer.m();

                                Q0.r_2 itemChain = Q0.a_2.c(composer, itemModifier);
                                p1.z_2 itemNode = p1.i.b;
                                composer.a0();
                                if (composer.O) {
                                    composer.l(itemNode);
                                } else {
                                    composer.k0();
                                }

                                E0.b_2.x(composer, p1.i.e, itemMeasurePolicy);
                                E0.b_2.x(composer, p1.i.d, itemContext);
                                p1.h_2 itemKeySetter = p1.i.f;
                                if (composer.O || !I6.m_2.a(composer.M(), itemKey)) {
                                    com.google.crypto.tink.shaded.protobuf.a_2.s(itemKey, composer, itemKey, itemKeySetter);
                                }
                                E0.b_2.x(composer, p1.i.c, itemChain);

                                B0.b4_2.b(j8_2.a(R.string.circle_author_message, composer),
                                        null,
                                        0L, 0L,
                                        null, null,
                                        0L, null, 0L, 0, false, 0, 0,
                                        ((B0.j4_2) composer.k(B0.k4_2.a)).i, composer,
                                        0, 0, 65534);

                                // Keyed on the request as well as on renbeRoApp and context, so
                                // each item keeps its own runner. The cast of incoming to a list
                                // holds only because the kind 0 constructor stores a List there.
                                boolean requestChanged = composer.i(renbeRoApp) | composer.i(request) | composer.i(context);
                                Object requestValue = composer.M();
                                if (requestChanged || requestValue == emptyMarker) {
                                    UiActionRunner requestAction = new UiActionRunner(renbeRoApp, request, context, detailedContent, counterState, 5);
                                    composer.h0(requestAction);
                                    requestValue = requestAction;
                                }
                                B0.z2_2.b((H6.a_2) requestValue,
                                        null, false,
                                        null, null, null,
                                        null, null, ComposableSingletons.requestButtonContent, composer,
                                        805306368, 510);
                                composer.p(true);
                            }
                        } else {
                            composer.X(7090134);
                        }
                        composer.p(false);

                        // Health takes precedence over content: when any store is not HEALTHY,
                        // circle_blocked is shown and pending is never read.
                        if (!healthy_1) {
                            composer.X(17071483);
                            String blockedText = j8_2.a(R.string.circle_blocked, composer);

                            B0.r0_2 colorScheme = (B0.r0_2) composer.k(B0.t0_2.a);

                            // Uses the same colorScheme.w value as the loading text.
                            B0.b4_2.b(blockedText,
                                    null, colorScheme.w,
                                    0L, null,
                                    null, 0L,
                                    null, 0L, 0,
                                    false, 0, 0,
                                    null, composer,
                                    0, 0, 131066);

                            composer.p(false);
                        } else {
                            List circleList = (List) this.pending;

                            // With all stores healthy, an empty pending list shows
                            // circle_initializing and a non-empty one gets the message list.
                            if (circleList.isEmpty()) {
                                composer.X(17245021);
                                String initializingText = j8_2.a(R.string.circle_initializing, composer);
                                A1.N_2 initializingStyle = ((B0.j4_2) composer.k(B0.k4_2.a)).k;

                                B0.b4_2.b(initializingText,
                                        a_2.k(modifier, 0.0F, 20, 0.0F, 0.0F, 13),
                                        0L, 0L,
                                        null, null,
                                        0L, null, 0L, 0,
                                        false, 0, 0,
                                        initializingStyle, composer,
                                        48, 0, 65532);

                                composer.p(false);
                            } else {
                                composer.X(17687670);
                                m0.h_2 spacingSpec_2 = m0.k_2.h(8);

                                // Rebuilt when circleList, renbeRoApp, context, messagePolicy, the
                                // d.i launcher or log changes. deleteChat, detailedContent,
                                // counterState, onCleared and domainModel are captured but not
                                // checked.
                                boolean changed2 = composer.i(circleList) | composer.i(renbeRoApp) | composer.i(context);
                                E0.Z_2 stringState2 = this.messagePolicy;
                                boolean changed_10 = changed2 | composer.g(stringState2);
                                d.i dialogHostState = (d.i) this.launcher;
                                boolean changed4 = changed_10 | composer.i(dialogHostState) | composer.g(log);

                                Object callback = composer.M();
                                if (changed4 || callback == emptyMarker) {
                                    MessageListContent callback_2 = new MessageListContent(circleList, renbeRoApp, context, dialogHostState, log, this.deleteChat, detailedContent, counterState, this.onCleared, stringState2, this.domainModel);

                                    composer.h0(callback_2);
                                    callback = callback_2;
                                }

                                // Among the optional arguments only spacingSpec_2 is passed. The
                                // slots that kind 1 fills with padding and contentPadding stay
                                // null here.
                                b7_2.a(24576, 495,
                                        composer,
                                        (H6.c_2) callback,
                                        null,
                                        null,
                                        null,
                                        null,
                                        spacingSpec_2,
                                        null,
                                        null,
                                        false);

                                composer.p(false);
                            }
                        }

                        composer.p(true);
                    } else {
                        // Reached when composer.P returns false, so the whole column is skipped.
                        composer.S();
                    }
                    // Both branches return s6.x_2.a, whatever was rendered.
                    return s6.x_2.a;
                }
            default:
                {
                    m0.N_2 boxScope = (m0.N_2) scope;
                    E0.o_2 composer = (E0.o_2) composerArg;
                    int dirty = (Integer) changedFlags;
                    if ((dirty & 6) == 0) {
                        dirty |= composer.g(boxScope) ? 4 : 2;
                    }
                    if (composer.P(dirty & 1, (dirty & 19) != 18)) {
                        Q0.r_2 padding = a_2.g(c_2.c, boxScope);
                        float horizontal = 16;
                        // The value 16 is used for both horizontal ends, while 10 and 24 fill the
                        // other two positions.
                        m0.O_2 contentPadding = new m0.O_2(horizontal, 10, horizontal, 24);
                        m0.h_2 spacingSpec = m0.k_2.h(12);
                        // Every captured value except domainModel feeds changed, through
                        // composer.g or composer.i. A change in any of those twenty rebuilds
                        // ChatListContent, while a new domainModel alone keeps the stored one.
                        E0.Z_2 messagePolicy = this.messagePolicy;
                        boolean changed = composer.g(messagePolicy);
                        M6_2 collector = (M6_2) this.collector;
                        changed |= composer.g(collector);
                        E0.Z_2 pendingRequest = this.pendingRequest;
                        changed |= composer.g(pendingRequest);
                        H6.a_2 onAction = (H6.a_2) this.onAction;
                        changed |= composer.g(onAction);
                        ArrayList circles = (ArrayList) this.circles;
                        changed |= composer.i(circles);
                        ArrayList members = (ArrayList) this.members;
                        changed |= composer.i(members);
                        E0.Z_2 contactSave = this.contactSave;
                        changed |= composer.g(contactSave);
                        E0.Z_2 chat = this.chat;
                        changed |= composer.g(chat);
                        E0.Z_2 messageList = this.messageList;
                        changed |= composer.g(messageList);
                        E0.Z_2 messages = this.messages;
                        changed |= composer.g(messages);
                        E0.Z_2 deleteChat = this.deleteChat;
                        changed |= composer.g(deleteChat);
                        // These casts hold only for the kind 1 constructor, which stores a Set in
                        // query, a MeshNode in incoming and a Map in pending.
                        Set query = (Set) this.query;
                        changed |= composer.i(query);
                        E0.Z_2 onCleared = this.onCleared;
                        changed |= composer.g(onCleared);
                        Context context = this.context;
                        changed |= composer.i(context);
                        RenbeRoApp appContext = this.appContext;
                        changed |= composer.i(appContext);
                        MeshNode incoming = (MeshNode) this.incoming;
                        changed |= composer.i(incoming);
                        List meshClient = this.meshClient;
                        changed |= composer.i(meshClient);
                        Map pending = (Map) this.pending;
                        changed |= composer.i(pending);
                        H6.c_2 launcher = (H6.c_2) this.launcher;
                        changed |= composer.g(launcher);
                        H6.c_2 counterState = (H6.c_2) this.counterState;
                        changed |= composer.g(counterState);
                        Object content = composer.M();
                        if (changed || content == E0.k_2.a) {
                            // Arguments follow the kind 1 constructor's parameter order, with
                            // domainModel read straight from the field.
                            ChatListContent chatListContent = new ChatListContent(messagePolicy, pendingRequest,
                                    contactSave, chat, messageList, messages, deleteChat, onCleared, this.domainModel,
                                    onAction, launcher, counterState, collector, context, appContext, incoming,
                                    circles, members, meshClient, pending, query);
                            composer.h0(chatListContent);
                            content = chatListContent;
                        }
                        // Unlike kind 0, this call passes padding and contentPadding together with
                        // the 12 spacing.
                        b7_2.a(24576, 490, composer, (H6.c_2) content, null, padding, null, null, spacingSpec, contentPadding, null, false);
                    } else {
                        composer.S();
                    }
                    return s6.x_2.a;
                }
        }
    }
}
