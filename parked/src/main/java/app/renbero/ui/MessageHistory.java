/*
 * Draws a column for scheduling a draft and listing scheduled messages. A header text is chosen by
 * whether draftText is empty. Three buttons, enabled only for a non-empty draft, hand onSchedule
 * the base time plus one of SnoozeAction's three offsets. A B0.z2_2.f element padded 8 vertically
 * follows, then a count of all scheduled messages and either an empty-state text or, for each
 * message from t6.m_2.U(list, 20), a row plus an action button. Values leave only through
 * onSchedule and onMessageAction; the class keeps no state of its own.
 */
package app.renbero.ui;

import P5.L5_2;
import P5.j8_2;
import app.chat.ScheduledConversationMessage;
import app.renbero.delivery.ActionInvoker;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * scheduledMessages is a raw List, and the loop casts its elements to
 * ScheduledConversationMessage, so any other element type throws ClassCastException when reached.
 */
public final class MessageHistory implements H6.e_2 {
    public final String draftText;
    public final H6.c_2 onSchedule;
    public final long baseTimeMs;
    public final List scheduledMessages;
    public final DateFormat dateFormat;
    public final H6.c_2 onMessageAction;

    public MessageHistory(String str, H6.c_2 function1, long j, List list, DateFormat dateFormat, H6.c_2 function12) {
        this.draftText = str;
        this.onSchedule = function1;
        this.baseTimeMs = j;
        this.scheduledMessages = list;
        this.dateFormat = dateFormat;
        this.onMessageAction = function12;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        int intValue = (Integer) obj2;
        // When composer.P returns false, the body is skipped and composer.S runs instead.
        if (composer.P(intValue & 1, (intValue & 3) != 2)) {
            Q0.o_2 modifierChain = Q0.o_2.a;
            Q0.r_2 verticalScroll = L5_2.b(androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F), L5_2.a(composer));
            m0.v_2 measurePolicy = m0.u_2.a(m0.k_2.c, Q0.c_2.X, composer, 0);
            int compositeKeyHash = composer.P;
            E0.m0_2 localMap = composer.m();
            Q0.r_2 materialized = Q0.a_2.c(composer, verticalScroll);
            p1.j_2.l2.getClass();
            p1.z_2 nodeFactory = p1.i.b;
            composer.a0();
            if (composer.O) {
                composer.l(nodeFactory);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, p1.i.e, measurePolicy);
            E0.b_2.x(composer, p1.i.d, localMap);
            p1.h_2 keyHashSetter = p1.i.f;
            if (composer.O || !I6.m_2.a(composer.M(), compositeKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKeyHash, composer, compositeKeyHash, keyHashSetter);
            }
            E0.b_2.x(composer, p1.i.c, materialized);
            // draftText must be non-null because length() is called on it directly; an empty draft
            // picks the first key and resource, and any other draft picks the second.
            B0.b4_2.b(P5.x0_2.i(composer, this.draftText.length() == 0 ? 1060438634 : 1060441159, this.draftText.length() == 0 ? 2131820822 : 2131820821, composer, false), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
            String str = this.draftText;
            // z, z2 and z3 all come from the same draft, so the three schedule buttons are enabled
            // or disabled together.
            boolean z = str.length() > 0;
            Q0.r_2 d2 = androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F);
            H6.c_2 function1 = this.onSchedule;
            long j = this.baseTimeMs;
            // Each SnoozeAction is rebuilt when onSchedule or baseTimeMs changes; variants 0, 1
            // and 2 belong to the first, second and third button. Example: baseTimeMs 1,000,000
            // makes them send 1,900,000, 4,600,000 and 87,400,000.
            boolean changed = composer.g(function1) | composer.f(j);
            Object rememberedValue = composer.M();
            E0.U_2 empty = E0.k_2.a;
            if (changed || rememberedValue == empty) {
                SnoozeAction snoozeAction = new SnoozeAction(function1, j, 0);
                composer.h0(snoozeAction);
                rememberedValue = snoozeAction;
            }
            B0.z2_2.k((H6.a_2) rememberedValue, d2, z, null, null, null, ComposableSingletons.lambda126, composer, 805306416, 504);
            boolean z2 = str.length() > 0;
            Q0.r_2 d3 = androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F);
            boolean changed2 = composer.g(function1) | composer.f(j);
            Object rememberedValue2 = composer.M();
            if (changed2 || rememberedValue2 == empty) {
                SnoozeAction snoozeAction2 = new SnoozeAction(function1, j, 1);
                composer.h0(snoozeAction2);
                rememberedValue2 = snoozeAction2;
            }
            B0.z2_2.k((H6.a_2) rememberedValue2, d3, z2, null, null, null, ComposableSingletons.lambda127, composer, 805306416, 504);
            boolean z3 = str.length() > 0;
            Q0.r_2 d4 = androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F);
            boolean changed3 = composer.g(function1) | composer.f(j);
            Object rememberedValue3 = composer.M();
            if (changed3 || rememberedValue3 == empty) {
                SnoozeAction snoozeAction3 = new SnoozeAction(function1, j, 2);
                composer.h0(snoozeAction3);
                rememberedValue3 = snoozeAction3;
            }
            B0.z2_2.k((H6.a_2) rememberedValue3, d4, z3, null, null, null, ComposableSingletons.lambda128, composer, 805306416, 504);
            float spacing = 8;
            // spacing 8 is reused as the top inset of the empty-state text, while message rows use
            // 10.
            B0.z2_2.f(androidx.compose.foundation.layout.a_2.j(modifierChain, 0.0F, spacing, 1), 0.0F, 0L, composer, 6, 6);
            List list = this.scheduledMessages;
            // The count is list.size() of the full list, taken before t6.m_2.U is applied.
            B0.b4_2.b(j8_2.b(2131820827, new Object[]{list.size()}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
            // The two branches open different composer.X keys, and both end in composer.p(false).
            if (list.isEmpty()) {
                composer.X(-1484938966);
                B0.b4_2.b(j8_2.a(2131820823, composer), androidx.compose.foundation.layout.a_2.k(modifierChain, 0.0F, spacing, 0.0F, 0.0F, 13), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                composer.p(false);
            } else {
                composer.X(-1484790910);
                for (ScheduledConversationMessage scheduledConversationMessage : (List<ScheduledConversationMessage>) t6.m_2.U(list, 20)) {
                    // Each row is the message's sendAtMs formatted by the shared dateFormat, a
                    // middle dot, then its text; for example, a format result of "09:30" and text
                    // "Call" gives "09:30 · Call".
                    B0.b4_2.b(this.dateFormat.format(new Date(scheduledConversationMessage.sendAtMs)) + " · " + scheduledConversationMessage.text, androidx.compose.foundation.layout.a_2.k(modifierChain, 0.0F, 10, 0.0F, 0.0F, 13), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                    H6.c_2 function12 = this.onMessageAction;
                    // Keyed on both onMessageAction and the message, so each row gets an
                    // ActionInvoker carrying its own message, rebuilt when either differs.
                    boolean changed4 = composer.g(function12) | composer.g(scheduledConversationMessage);
                    Object rememberedValue4 = composer.M();
                    if (changed4 || rememberedValue4 == empty) {
                        rememberedValue4 = new ActionInvoker(10, function12, scheduledConversationMessage);
                        composer.h0(rememberedValue4);
                    }
                    B0.z2_2.k((H6.a_2) rememberedValue4, null, false, null, null, null, ComposableSingletons.lambda129, composer, 805306368, 510);
                }
                composer.p(false);
            }
            composer.p(true);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}
