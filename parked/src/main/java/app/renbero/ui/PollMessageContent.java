/*
 * Renders two different pieces of poll UI behind one callable, chosen by mode. The constructor
 * taking a ResolvedConversationPoll sets mode 0, and f then builds a column holding a header row
 * (cached poll icon plus the question), one clickable entry per option, a count summary and an
 * optional action button. The constructor taking an OptionItem sets mode 1, and f simply forwards
 * the stored values to AccountScreenKt.OptionSelector. The Object fields key, action and detail
 * are shared slots whose type depends on the mode, so each branch casts them back to what its
 * constructor stored.
 */
package app.renbero.ui;

import P5.V7_2;
import P5.j8_2;

import app.chat.action.ResolvedConversationPoll;
import app.renbero.model.ItemDescriptor;

import java.util.Iterator;

public final class PollMessageContent implements H6.e_2 {
    /**
     * 0 selects the poll layout and 1 the option-selector forwarder; any other value would also
     * take the forwarding branch, since that is the switch's default.
     */
    public final int mode;
    public final Object key;
    public final Object action;
    public final Object detail;
    public final boolean enabled;
    public final H6.c_2 onOptionClick;
    /**
     * Holds the poll count in mode 0, used as the argument of the summary string, and the caller's
     * changed flags in mode 1.
     */
    public final int value;

    public PollMessageContent(OptionItem optionItem, ItemDescriptor descriptor, String text, boolean enabled, H6.c_2 onOptionClick, int changed) {
        this.mode = 1;
        this.key = optionItem;
        this.action = descriptor;
        this.detail = text;
        this.enabled = enabled;
        this.onOptionClick = onOptionClick;
        this.value = changed;
    }

    /**
     * enabled and a non-null buttonAction both gate the action button; selectedOption may be null
     * and is handed unchanged to every option's PollOptionContent.
     */
    public PollMessageContent(ResolvedConversationPoll poll, int count, boolean enabled, H6.a_2 buttonAction, H6.c_2 onOptionClick, Integer selectedOption) {
        this.mode = 0;
        this.key = poll;
        this.value = count;
        this.enabled = enabled;
        this.action = buttonAction;
        this.onOptionClick = onOptionClick;
        this.detail = selectedOption;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        s6.x_2 unit = s6.x_2.a;
        Object detailArg = this.detail;
        Object actionArg = this.action;
        Object itemArg = this.key;
        int number = this.value;
        switch (this.mode) {
            case 0:
                {
                    E0.o_2 composer = (E0.o_2) obj;
                    int changed = (Integer) obj2;
                    // The layout is emitted only when composer.P accepts the low bit of changed
                    // together with the check (changed & 3) != 2; otherwise control drops to
                    // composer.S() below and the branch returns without drawing.
                    if (composer.P(changed & 1, (changed & 3) != 2)) {
                        Q0.o_2 companion = Q0.o_2.a;
                        Q0.r_2 paddedModifier = androidx.compose.foundation.layout.a_2.h(companion, 14);
                        m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.h(7), Q0.c_2.X, composer, 6);
                        int columnKey = composer.P;
                        E0.m0_2 columnLocals = composer.m();
                        Q0.r_2 columnModifier = Q0.a_2.c(composer, paddedModifier);
                        p1.j_2.l2.getClass();
                        p1.z_2 nodeFactory = p1.i.b;
                        // The column node here and the row node below follow the same sequence:
                        // take the nodeFactory branch when composer.O is set, then apply measure
                        // policy, locals, composite key and modifier through the p1.i setters in
                        // that order.
                        composer.a0();
                        if (composer.O) {
                            composer.l(nodeFactory);
                        } else {
                            composer.k0();
                        }
                        p1.h_2 setMeasurePolicy = p1.i.e;
                        E0.b_2.x(composer, setMeasurePolicy, columnPolicy);
                        p1.h_2 setLocals = p1.i.d;
                        E0.b_2.x(composer, setLocals, columnLocals);
                        p1.h_2 setCompositeKey = p1.i.f;
                        // The composite key is written only when composer.O is set or the stored
                        // value differs from columnKey, so an unchanged key costs no write.
                        if (composer.O || !I6.m_2.a(composer.M(), columnKey)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(columnKey, composer, columnKey, setCompositeKey);
                        }
                        p1.h_2 setModifier = p1.i.c;
                        E0.b_2.x(composer, setModifier, columnModifier);
                        Q0.i alignment = Q0.c_2.M;
                        m0.U_2 rowPolicy = m0.T_2.a(m0.k_2.h(8), alignment, composer, 54);
                        int rowKey = composer.P;
                        E0.m0_2 rowLocals = composer.m();
                        Q0.r_2 rowModifier = Q0.a_2.c(composer, companion);
                        composer.a0();
                        if (composer.O) {
                            composer.l(nodeFactory);
                        } else {
                            composer.k0();
                        }
                        E0.b_2.x(composer, setMeasurePolicy, rowPolicy);
                        E0.b_2.x(composer, setLocals, rowLocals);
                        if (composer.O || !I6.m_2.a(composer.M(), rowKey)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(rowKey, composer, rowKey, setCompositeKey);
                        }
                        E0.b_2.x(composer, setModifier, rowModifier);
                        // Build the "Filled.Poll" icon once and cache it.
                        d1.e_2 pollIcon = Q5.F2_2.a;
                        // Q5.F2_2.a is a static field, so the path below is built only on the
                        // first render in the process; every later render and every poll reuses
                        // the same icon object.
                        if (pollIcon == null) {
                            d1.d_2 builder = new d1.d_2("Filled.Poll", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                            int fillType = app.core.wrapper.G_2.a;
                            X0.I_2 fill = new X0.I_2(X0.p_2.b);
                            A4.u_2 path = new A4.u_2(1);
                            path.i(19.0F, 3.0F);
                            path.g(5.0F, 3.0F);
                            path.c(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                            path.n(14.0F);
                            path.c(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                            path.e(14.0F);
                            path.c(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                            path.g(21.0F, 5.0F);
                            path.c(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                            path.a();
                            path.i(9.0F, 17.0F);
                            path.g(7.0F, 17.0F);
                            path.n(-7.0F);
                            path.e(2.0F);
                            path.n(7.0F);
                            path.a();
                            path.i(13.0F, 17.0F);
                            path.e(-2.0F);
                            path.g(11.0F, 7.0F);
                            path.e(2.0F);
                            path.n(10.0F);
                            path.a();
                            path.i(17.0F, 17.0F);
                            path.e(-2.0F);
                            path.n(-4.0F);
                            path.e(2.0F);
                            path.n(4.0F);
                            path.a();
                            d1.d_2.a(builder, path.a, 0, fill);
                            pollIcon = builder.b();
                            Q5.F2_2.a = pollIcon;
                        }
                        B0.R0_2.a(pollIcon, null, null, 0L, composer, 48, 12);
                        ResolvedConversationPoll poll = (ResolvedConversationPoll) itemArg;
                        A1.N_2 titleStyle = ((B0.j4_2) composer.k(B0.k4_2.a)).h;
                        B0.b4_2.b(poll.question, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65534);
                        composer.p(true);
                        composer.X(224086867);
                        // Options are walked by position so each entry knows its index; the index,
                        // not the option text, is what the click callback and PollOptionContent
                        // receive.
                        Iterator iterator = poll.options.iterator();
                        int index = 0;
                        boolean isEnabled;
                        boolean isClosed;
                        while (true) {
                            boolean hasNext = iterator.hasNext();
                            // enabled and closed are kept after the loop because the summary text
                            // and the action button below depend on them, even when the options
                            // list is empty.
                            isEnabled = this.enabled;
                            isClosed = poll.closed;
                            if (!hasNext) {
                                break;
                            }
                            Object next = iterator.next();
                            int nextIndex = index + 1;
                            // index goes negative only if the counter overflows past
                            // Integer.MAX_VALUE entries; that path ends in a throw.
                            if (index < 0) {
                                V7_2.m();
                                throw null;
                            }
                            String option = (String) next;
                            // An option is clickable only while the poll is open and the content
                            // is enabled; for example enabled=true with closed=true disables every
                            // option.
                            boolean optionEnabled = isEnabled && !isClosed;
                            Q0.r_2 fullWidth = androidx.compose.foundation.layout.c_2.d(companion, 1.0F);
                            H6.c_2 onOptionClick = this.onOptionClick;
                            // The stored callback is rebuilt when onOptionClick or the index
                            // changed, or when nothing is stored yet (the E0.k_2.a marker);
                            // otherwise the instance from the previous render is reused. For the
                            // third option this stores new IndexedCallback(onOptionClick, 2, 0).
                            boolean inputsChanged = composer.g(onOptionClick) | composer.e(index);
                            Object onClick = composer.M();
                            if (inputsChanged || onClick == E0.k_2.a) {
                                onClick = new IndexedCallback(onOptionClick, index, 0);
                                composer.h0(onClick);
                            }
                            B0.z2_2.i((H6.a_2) onClick, fullWidth, optionEnabled, null, null, null, null,
                                    M0.l_2.d(684456572, new PollOptionContent((Integer) detailArg, index, option, poll), composer), composer, 805306416, 504);
                            index = nextIndex;
                        }
                        composer.p(false);
                        String summary;
                        // A closed poll and an open poll use two different string resources, each
                        // formatted with the same count taken from value.
                        if (isClosed) {
                            composer.X(224105412);
                            summary = j8_2.b(2131820797, new Object[]{number}, composer);
                            composer.p(false);
                        } else {
                            composer.X(224107651);
                            summary = j8_2.b(2131820805, new Object[]{number}, composer);
                            composer.p(false);
                        }
                        B0.b4_2.b(summary, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((B0.j4_2) composer.k(B0.k4_2.a)).n, composer, 0, 0, 65534);
                        H6.a_2 buttonAction;
                        // The action button needs all three: poll open, content enabled and a
                        // non-null action; buttonAction is assigned only after the first two hold.
                        // Both branches call composer.X with their own key, so the p(false) after
                        // them pairs with either path.
                        if (!isClosed && isEnabled && (buttonAction = (H6.a_2) actionArg) != null) {
                            composer.X(-1642411657);
                            B0.z2_2.k(buttonAction, null, false, null, null, null, ComposableLambdas.pollButtonContent, composer, 805306368, 510);
                        } else {
                            composer.X(-1755294034);
                        }
                        composer.p(false);
                        composer.p(true);
                        return unit;
                    }
                    composer.S();
                    return unit;
                }
            default:
                {
                    E0.o_2 composer = (E0.o_2) obj;
                    ((Integer) obj2).intValue();
                    // Mode 1 ignores the incoming changed value and sends the stored caller flags,
                    // with the low bit set, through E0.b_2.A.
                    int changedFlags = E0.b_2.A(number | 1);
                    AccountScreenKt.OptionSelector((OptionItem) itemArg, (ItemDescriptor) actionArg, (String) detailArg, this.enabled, this.onOptionClick, composer, changedFlags);
                    return unit;
                }
        }
    }
}
