/*
 * Renders message-list content with Compose, chosen by mode. Mode 1 hands the list and all four
 * callbacks to AccountScreenKt.ItemListPanel. Mode 0 calls B0.P3_2.a on the fill modifier, with a
 * nested MessageListLambda in mode 2 as content. Every other mode builds a padded column inline: a
 * text from a string resource, then a weighted list area whose item handler is an ActionHandler2
 * kept in the composer slot, then a button wired to onReply. f reads messages and the callbacks
 * but does not modify them.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.LayoutWeightElement;
import java.util.List;

/** Wrapper Compose lambda for action/list panels. */
public final class MessageListLambda implements H6.e_2 {
    public final int mode;
    public final List messages;
    public final H6.a_2 onReply;
    public final H6.c_2 onCopy;
    public final H6.c_2 onEdit;
    public final H6.c_2 onDelete;

    /**
     * Always sets mode 1, whatever the last int holds. The other constructor takes the mode
     * explicitly, and its callback order differs: onReply comes last there but second here.
     */
    public MessageListLambda(List messages, H6.a_2 onReply, H6.c_2 onCopy, H6.c_2 onEdit, H6.c_2 onDelete, int ignored) {
        this.mode = 1;
        this.messages = messages;
        this.onReply = onReply;
        this.onCopy = onCopy;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
    }

    /**
     * Used by mode 0 to build its mode-2 content instance, which takes the inline column path.
     */
    public MessageListLambda(List messages, H6.c_2 onCopy, H6.c_2 onEdit, H6.c_2 onDelete, H6.a_2 onReply, int mode) {
        this.mode = mode;
        this.messages = messages;
        this.onCopy = onCopy;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
        this.onReply = onReply;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                // The branch depends only on the low two bits of changedArg, passed to composer.P:
                // for example n = 2 gives (0, false) and n = 3 gives (1, true).
                if (composer.P(n & 1, (n & 3) != 2)) {
                    FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
                    H6.c_2 deleteHandler = this.onDelete;
                    H6.a_2 replyHandler = this.onReply;
                    B0.P3_2.a(fillElement, null, 0L, 0L, 0.0f, 0.0f, M0.l_2.d(1697169783, new MessageListLambda(this.messages, this.onCopy, this.onEdit, deleteHandler, replyHandler, 2), composer), composer, 12582918, 126);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 1: {
                E0.o_2 composer = (E0.o_2) composerArg;
                // changedArg is ignored. The int for ItemListPanel comes from E0.b_2.A(433).
                int n = E0.b_2.A(433);
                H6.c_2 editHandler = this.onEdit;
                H6.c_2 deleteHandler = this.onDelete;
                AccountScreenKt.ItemListPanel(this.messages, this.onReply, this.onCopy, editHandler, deleteHandler, composer, n);
                return s6.x_2.a;
            }
        }
        E0.o_2 composer = (E0.o_2) composerArg;
        int n = (Integer) changedArg;
        if (composer.P(n & 1, (n & 3) != 2)) {
            // The column starts from the fill modifier c_2.c with 20 applied. The spacing 12 and
            // Q0.c_2.X then go into the layout policy used for the node.
            Q0.r_2 paddedModifier = androidx.compose.foundation.layout.a_2.h(androidx.compose.foundation.layout.c_2.c, 20);
            m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.h(12), Q0.c_2.X, composer, 6);
            int compositeKey = composer.P;
            E0.m0_2 compositionContext = composer.m();
            Q0.r_2 materializedModifier = Q0.a_2.c(composer, paddedModifier);
            p1.j_2.l2.getClass();
            p1.z_2 nodeFactory = p1.i.b;
            composer.a0();
            // composer.O selects between creating the node from nodeFactory and calling
            // composer.k0. The four setter calls below run in either case.
            if (composer.O) {
                composer.l(nodeFactory);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, p1.i.e, columnPolicy);
            E0.b_2.x(composer, p1.i.d, compositionContext);
            p1.h_2 setCompositeKey = p1.i.f;
            // The composite key is written only when composer.O is set or when I6.m_2.a reports
            // that the slot value does not match compositeKey.
            if (composer.O || !I6.m_2.a(composer.M(), compositeKey)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKey, composer, compositeKey, setCompositeKey);
            }
            E0.b_2.x(composer, p1.i.c, materializedModifier);
            B0.b4_2.b(P5.j8_2.a(2131820867, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(B0.k4_2.a)).f, composer, 0, 0, 65534);
            // The weight is the constant 1.0, so the guard passes. A weight of 0 or less would
            // call n0.a_2.a with the message before LayoutWeightElement is built.
            float f = 1.0f;
            if (!(f > 0.0f)) {
                n0.a_2.a("invalid weight; must be greater than zero");
            }
            LayoutWeightElement layoutWeightElement = new LayoutWeightElement(f, true);
            m0.h_2 spacing = m0.k_2.h(10);
            List list = this.messages;
            // The item handler is rebuilt when messages or any of onCopy, onEdit or onDelete
            // reports a change, or when the slot holds E0.k_2.a. onReply is not checked because
            // ActionHandler2 does not capture it.
            boolean changed = composer.i(list);
            H6.c_2 copyHandler = this.onCopy;
            boolean changed2 = changed | composer.g(copyHandler);
            H6.c_2 editHandler = this.onEdit;
            boolean changed3 = changed2 | composer.g(editHandler);
            H6.c_2 deleteHandler = this.onDelete;
            boolean changed4 = changed3 | composer.g(deleteHandler);
            Object cached = composer.M();
            if (changed4 || cached == E0.k_2.a) {
                ActionHandler2 actionHandler2 = new ActionHandler2(list, copyHandler, editHandler, deleteHandler, 1);
                composer.h0(actionHandler2);
                cached = actionHandler2;
            }
            // The cached value is cast to H6.c_2 and passed to P5.b7_2.a, together with the
            // weighted element and the 10 spacing.
            P5.b7_2.a(24576, 494, composer, (H6.c_2) cached, null, layoutWeightElement, null, null, spacing, null, null, false);
            M0.f_2 iconContent = ComposableSingletons.lambda106;
            // onReply goes straight to B0.z2_2.k with icon lambda106, the same call shape as
            // ButtonGroupLambda mode 7.
            B0.z2_2.k(this.onReply, null, false, null, null, null, iconContent, composer, 805306368, 510);
            composer.p(true);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}
