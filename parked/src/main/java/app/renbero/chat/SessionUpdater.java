/*
 * Supplies one of several screen bodies, selected by caseIndex, from five untyped fields whose
 * meaning changes from case to case. Each constructor except the last fixes caseIndex and stores
 * its arguments in those fields, and f casts them back according to the case, so the constructor
 * used decides which casts succeed. Cases 0, 2 and the default forward the fields to a screen
 * function. Cases 1, 3 and 4 lay out content directly and keep their click handlers through the
 * composer's M and h0 calls, so each handler is created once or only when its inputs change.
 */
package app.renbero.chat;

import B0.b4_2;
import B0.j4_2;
import B0.k4_2;
import B0.z2_2;

import E0.W0_2;

import P5.L5_2;
import P5.V7_2;
import P5.j8_2;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.ComposableSingletons;
import app.renbero.account.DeliveryRowLambda;
import app.renbero.ui.DeliveryTask;
import app.renbero.delivery.UiActionRunner;
import app.renbero.help.HelpContent2;
import app.renbero.help.HelpLabels;
import app.renbero.ui.screens.PeerScreenKt;

import java.util.Iterator;
import java.util.List;

/**
 * holder, context, secondary and tertiary have no fixed type; read each one's role from the
 * constructor that sets the case in question.
 */
public final class SessionUpdater implements H6.e_2 {
    public final int caseIndex;
    public final Object holder;
    public final Object context;
    public final String title;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Case 4: holder is a state, secondary a list, and tertiary a second state.
     */
    public SessionUpdater(E0.Z_2 state, Context context, String title, List input, E0.Z_2 composer) {
        this.caseIndex = 4;
        this.holder = state;
        this.context = context;
        this.title = title;
        this.secondary = input;
        this.tertiary = composer;
    }

    /**
     * Case 2: the list goes to holder and the action to context; flags is not stored.
     */
    public SessionUpdater(String str, List list, H6.c_2 firstCallback, H6.c_2 secondCallback, H6.a_2 action, int flags) {
        this.caseIndex = 2;
        this.title = str;
        this.holder = list;
        this.secondary = firstCallback;
        this.tertiary = secondCallback;
        this.context = action;
    }

    /**
     * Case 1: secondary must hold a Boolean, because f reads it as the expanded flag.
     */
    public SessionUpdater(HelpContent2 helpContent, HelpLabels labels, E0.Z_2 composer, String session, E0.Z_2 context) {
        this.caseIndex = 1;
        this.holder = helpContent;
        this.context = labels;
        this.secondary = composer;
        this.title = session;
        this.tertiary = context;
    }

    /**
     * Case 3: tertiary is only passed into each DeliveryTask, while secondary also takes part in
     * that task's rebuild check.
     */
    public SessionUpdater(RenbeRoApp renbeRoApp, String title, Context context, E0.Z_2 composer, E0.Z_2 input) {
        this.caseIndex = 3;
        this.holder = renbeRoApp;
        this.title = title;
        this.context = context;
        this.secondary = composer;
        this.tertiary = input;
    }

    /**
     * Generic form used for case 0 and the default. caseIndex must be 0 or outside 1 to 4: case 0
     * needs payload to be a String and the default needs an H6.a_2. Indices 1 to 4 would cast
     * these arguments to other types and throw ClassCastException. flags is not stored.
     */
    public SessionUpdater(String str, H6.a_2 firstAction, H6.a_2 secondAction, H6.a_2 thirdAction, Object payload, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.title = str;
        this.context = firstAction;
        this.secondary = secondAction;
        this.tertiary = thirdAction;
        this.holder = payload;
    }

    /**
     * Every branch returns s6.x_2.a; obj must be an E0.o_2 and obj2 an Integer.
     */
    @Override
    public final Object f(Object obj, Object obj2) {
        s6.x_2 unit = s6.x_2.a;
        switch (this.caseIndex) {
            case 0: {
                E0.o_2 composer = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                // Case 0 ignores obj2 beyond unboxing it and passes flags from E0.b_2.A(3073).
                // holder is cast to String here, so it must come from the generic constructor with
                // a String payload.
                int updateChangedFlags = E0.b_2.A(3073);
                ResetPending.showResetDialog(this.title, (H6.a_2) this.context, (H6.a_2) this.secondary, (H6.a_2) this.tertiary, (String) this.holder, composer, updateChangedFlags);
                return unit;
            }
            case 1: {
                E0.o_2 composer2 = (E0.o_2) obj;
                int changed = (Integer) obj2;
                // Content is built only when P returns true for the low bit of changed and for
                // whether its two low bits differ from 2; otherwise S is called and nothing below
                // runs.
                if (composer2.P(changed & 1, (changed & 3) != 2)) {
                    Q0.o_2 companion = Q0.o_2.a;
                    Q0.r_2 scrollModifier = L5_2.b(companion, L5_2.a(composer2));
                    m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.h(16), Q0.c_2.X, composer2, 6);
                    // Two nested nodes are opened by the same sequence. It reads the key P, the
                    // local map and the materialized modifier, and then calls a0. It creates the
                    // node through l when O is true and calls k0 otherwise. Finally it applies the
                    // measure policy, local map, key and modifier through E0.b_2.x.
                    int cacheKey = composer2.P;
                    E0.m0_2 localMap = composer2.m();
                    Q0.r_2 materialized = Q0.a_2.c(composer2, scrollModifier);
                    p1.z_2 nodeConstructor = p1.i.b;
                    composer2.a0();
                    if (composer2.O) {
                        composer2.l(nodeConstructor);
                    } else {
                        composer2.k0();
                    }
                    p1.h_2 setMeasurePolicy = p1.i.e;
                    E0.b_2.x(composer2, setMeasurePolicy, columnPolicy);
                    p1.h_2 setLocalMap = p1.i.d;
                    E0.b_2.x(composer2, setLocalMap, localMap);
                    p1.h_2 setCompositeKeyHash = p1.i.f;
                    // The key is applied only for a newly created node, or when the value from M
                    // differs from the cached key.
                    if (composer2.O || !I6.m_2.a(composer2.M(), cacheKey)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(cacheKey, composer2, cacheKey, setCompositeKeyHash);
                    }
                    p1.h_2 setModifier = p1.i.c;
                    E0.b_2.x(composer2, setModifier, materialized);
                    n1.H_2 boxPolicy = m0.p_2.d(Q0.c_2.c, false);
                    int cacheKey2 = composer2.P;
                    E0.m0_2 localMap2 = composer2.m();
                    Q0.r_2 materialized2 = Q0.a_2.c(composer2, companion);
                    composer2.a0();
                    if (composer2.O) {
                        composer2.l(nodeConstructor);
                    } else {
                        composer2.k0();
                    }
                    E0.b_2.x(composer2, setMeasurePolicy, boxPolicy);
                    E0.b_2.x(composer2, setLocalMap, localMap2);
                    if (composer2.O || !I6.m_2.a(composer2.M(), cacheKey2)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(cacheKey2, composer2, cacheKey2, setCompositeKeyHash);
                    }
                    E0.b_2.x(composer2, setModifier, materialized2);
                    Object rememberedValue = composer2.M();
                    E0.U_2 empty = E0.k_2.a;
                    E0.Z_2 mutableState = (E0.Z_2) this.secondary;
                    // The handler is created only when M returns the E0.k_2.a marker, and it is
                    // then stored with h0. Later passes get the same AcceptAnswerContinuation
                    // back, so mutableState is captured once.
                    if (rememberedValue == empty) {
                        rememberedValue = new AcceptAnswerContinuation(mutableState, 2);
                        composer2.h0(rememberedValue);
                    }
                    z2_2.k((H6.a_2) rememberedValue, null, false, null, null, null, M0.l_2.d(-1084958597, new ComposeContent(0, (HelpLabels) this.context, (HelpContent2) this.holder), composer2), composer2, 805306374, 510);
                    // Read on every pass; the Boolean cast fails if secondary holds anything else.
                    // This same state is shared by both handlers and by ChatScreenLambda.
                    boolean expanded = (Boolean) mutableState.getValue();
                    Object rememberedValue2 = composer2.M();
                    if (rememberedValue2 == empty) {
                        // Built with tag 3 instead of 2, but over the same state and under the
                        // same create-once rule.
                        rememberedValue2 = new AcceptAnswerContinuation(mutableState, 3);
                        composer2.h0(rememberedValue2);
                    }
                    B0.r_2.a(expanded, (H6.a_2) rememberedValue2, null, 0L, null, null, null, 0L, 0.0F, 0.0F, M0.l_2.d(-1113290525, new ChatScreenLambda(this.title, (E0.Z_2) this.tertiary, mutableState), composer2), composer2, 48, 2044);
                    composer2.p(true);
                    HelpContent2 helpContent = (HelpContent2) this.holder;
                    HelpLabels labels = (HelpLabels) this.context;
                    b4_2.b(helpContent.title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer2.k(k4_2.a)).g, composer2, 0, 0, 65534);
                    composer2.X(-1816482107);
                    // Steps are numbered from 1: a list of "Open" and "Send" yields "1. Open" and
                    // "2. Send". Each element is cast to String, so any other element type throws
                    // ClassCastException, and an empty list draws no step lines.
                    Iterator iterator = helpContent.steps.iterator();
                    int i = 0;
                    while (iterator.hasNext()) {
                        Object step = iterator.next();
                        int i2 = i + 1;
                        // i can become negative only if the count wraps past Integer.MAX_VALUE; in
                        // that case V7_2.m() runs and the branch throws.
                        if (i < 0) {
                            V7_2.m();
                            throw null;
                        }
                        b4_2.b(i2 + ". " + ((String) step), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer2.k(k4_2.a)).j, composer2, 0, 0, 65534);
                        i = i2;
                    }
                    composer2.p(false);
                    // After the steps come the outcome label and text, then the recovery label and
                    // text. The two labels are italic with 196608 in the flag word, and the two
                    // bodies use the j style.
                    String outcomeLabel = labels.outcome;
                    E1.k_2 italic = E1.k_2.y;
                    b4_2.b(outcomeLabel, null, 0L, 0L, italic, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 196608, 0, 131038);
                    W0_2 typographyKey = k4_2.a;
                    A1.N_2 textStyle = ((j4_2) composer2.k(typographyKey)).j;
                    b4_2.b(helpContent.outcome, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer2, 0, 0, 65534);
                    b4_2.b(labels.recovery, null, 0L, 0L, italic, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 196608, 0, 131038);
                    A1.N_2 textStyle2 = ((j4_2) composer2.k(typographyKey)).j;
                    b4_2.b(helpContent.recovery, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle2, composer2, 0, 0, 65534);
                    composer2.p(true);
                } else {
                    composer2.S();
                }
                return unit;
            }
            case 2: {
                E0.o_2 composer3 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                // Case 2 forwards holder as the list and the two H6.c_2 callbacks in constructor
                // order, with flags from E0.b_2.A(24577).
                int updateChangedFlags2 = E0.b_2.A(24577);
                AccountScreenKt.ScheduleSheet(this.title, (List) this.holder, (H6.c_2) this.secondary, (H6.c_2) this.tertiary, (H6.a_2) this.context, composer3, updateChangedFlags2);
                return unit;
            }
            case 3: {
                E0.o_2 composer4 = (E0.o_2) obj;
                int changed4 = (Integer) obj2;
                if (composer4.P(changed4 & 1, (changed4 & 3) != 2)) {
                    m0.h_2 vertical4 = m0.k_2.h(4);
                    Q0.o_2 companion4 = Q0.o_2.a;
                    m0.v_2 columnPolicy2 = m0.u_2.a(vertical4, Q0.c_2.X, composer4, 6);
                    int cacheKey3 = composer4.P;
                    E0.m0_2 localMap3 = composer4.m();
                    Q0.r_2 materialized3 = Q0.a_2.c(composer4, companion4);
                    p1.z_2 nodeConstructor2 = p1.i.b;
                    composer4.a0();
                    if (composer4.O) {
                        composer4.l(nodeConstructor2);
                    } else {
                        composer4.k0();
                    }
                    E0.b_2.x(composer4, p1.i.e, columnPolicy2);
                    E0.b_2.x(composer4, p1.i.d, localMap3);
                    p1.h_2 setCompositeKeyHash2 = p1.i.f;
                    if (composer4.O || !I6.m_2.a(composer4.M(), cacheKey3)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(cacheKey3, composer4, cacheKey3, setCompositeKeyHash2);
                    }
                    E0.b_2.x(composer4, p1.i.c, materialized3);
                    composer4.X(1314498902);
                    // One row is drawn for each value of this fixed list, in the order 0, 86400,
                    // 604800, 7776000. Each value is given to both that row's DeliveryTask and its
                    // DeliveryRowLambda.
                    Iterator iterator2 = V7_2.h(new Long[]{0L, 86400L, 604800L, 7776000L}).iterator();
                    while (iterator2.hasNext()) {
                        long j = ((Number) iterator2.next()).longValue();
                        RenbeRoApp renbeRoApp = (RenbeRoApp) this.holder;
                        boolean changedInstance = composer4.i(renbeRoApp);
                        String str = this.title;
                        // The checks are joined with | rather than ||, so all five calls run on
                        // every pass. If any of them returns true, or if M returns the E0.k_2.a
                        // marker, a new DeliveryTask is built and stored with h0; otherwise the
                        // stored one is reused.
                        boolean changedAny = changedInstance | composer4.g(str) | composer4.f(j);
                        Context context = (Context) this.context;
                        boolean changedAny2 = changedAny | composer4.i(context);
                        E0.Z_2 mutableState2 = (E0.Z_2) this.secondary;
                        boolean changedAny3 = changedAny2 | composer4.g(mutableState2);
                        Object rememberedValue3 = composer4.M();
                        if (changedAny3 || rememberedValue3 == E0.k_2.a) {
                            // tertiary is passed into the task but is not one of the compared
                            // inputs.
                            DeliveryTask deliveryTask = new DeliveryTask(renbeRoApp, str, j, context, (E0.Z_2) this.tertiary, mutableState2);
                            composer4.h0(deliveryTask);
                            rememberedValue3 = deliveryTask;
                        }
                        z2_2.k((H6.a_2) rememberedValue3, androidx.compose.foundation.layout.c_2.d(companion4, 1.0F), false, null, null, null, M0.l_2.d(490951251, new DeliveryRowLambda(context, j), composer4), composer4, 805306416, 508);
                    }
                    composer4.p(false);
                    // A closing text from resource 2131820757 follows the rows, styled with the l
                    // field of the value read for k4_2.a.
                    b4_2.b(j8_2.a(2131820757, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer4.k(k4_2.a)).l, composer4, 0, 0, 65534);
                    composer4.p(true);
                } else {
                    composer4.S();
                }
                return unit;
            }
            case 4: {
                E0.o_2 composer5 = (E0.o_2) obj;
                int changed5 = (Integer) obj2;
                if (composer5.P(changed5 & 1, (changed5 & 3) != 2)) {
                    // The handler is rebuilt when the state, context, title or list check reports
                    // a change, or when nothing is stored yet. tertiary is passed to
                    // UiActionRunner with tag 14 but is not compared.
                    E0.Z_2 mutableState3 = (E0.Z_2) this.holder;
                    boolean changedState = composer5.g(mutableState3);
                    Context context2 = (Context) this.context;
                    boolean changedAny4 = changedState | composer5.i(context2);
                    String title2 = this.title;
                    boolean changedAny5 = changedAny4 | composer5.g(title2);
                    List items = (List) this.secondary;
                    boolean changedAny6 = changedAny5 | composer5.i(items);
                    Object rememberedValue4 = composer5.M();
                    if (changedAny6 || rememberedValue4 == E0.k_2.a) {
                        rememberedValue4 = new UiActionRunner(mutableState3, context2, title2, items, (E0.Z_2) this.tertiary, 14);
                        composer5.h0(rememberedValue4);
                    }
                    // The content lambda is the shared ComposableSingletons.lambda199, so it does
                    // not depend on any field.
                    z2_2.k((H6.a_2) rememberedValue4, null, false, null, null, null, ComposableSingletons.lambda199, composer5, 805306368, 510);
                } else {
                    composer5.S();
                }
                return unit;
            }
            // Reached only through the generic constructor, with caseIndex 5 or above or a
            // negative value. Here all four action fields and holder are cast to H6.a_2.
            default: {
                E0.o_2 composer6 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = E0.b_2.A(1);
                PeerScreenKt.PeerDetailScreen(this.title, (H6.a_2) this.context, (H6.a_2) this.secondary, (H6.a_2) this.tertiary, (H6.a_2) this.holder, composer6, updateChangedFlags3);
                return unit;
            }
        }
    }
}
