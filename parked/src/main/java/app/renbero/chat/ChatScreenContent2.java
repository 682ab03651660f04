/*
 * Supplies a two-argument callback that takes a composer and an integer change mask, with
 * behaviour chosen by `kind`. Kind 0 emits a row with a left button, a weighted middle button and
 * a right button. Kind 2 emits a column of up to three buttons whose actions are stored in the
 * composer and reused across calls. Kinds 1 and 3 forward everything to `AccountActionsRow` or
 * `AccountOptionsPanel`. The same generic slots hold different types per kind, so `invoke` must
 * cast each slot exactly as the matching constructor filled it.
 */
package app.renbero.chat;

import B0.z2_2;

import app.renbero.delivery.UiActionRunner;

import androidx.compose.foundation.layout.LayoutWeightElement;

import app.renbero.RenbeRoApp;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.PeerTagSaver;
import screens.ScreenLambdas;
import screens.StateUpdater;

/* Composable content callback selected by kind; each constructor fills the captured values for one kind. */
public final class ChatScreenContent2 implements Function2 {

    /**
     * Selects the `invoke` branch: 0 for the three-button row, 1 for the actions row, 2 for the
     * button column, and any other value (the fourth constructor sets 3) for the options panel.
     */
    public final int kind;

    /**
     * Slot meaning depends on `kind`: in kind 2 `first` is the app, in every other kind it is a
     * `Function0` callback.
     */
    public final Object first;

    public final Object second;

    /**
     * Holds a `Function0` in kinds 0, 1 and 3, but the item list in kind 2.
     */
    public final Object third;

    /**
     * Holds a string in kinds 0, 2 and 3 (title or text), but a callback in kind 1.
     */
    public final Object fourth;

    /**
     * Kind 0 passes it into the left button's content, and kind 2 uses it to decide whether the
     * middle button is emitted; kinds 1 and 3 forward it unchanged.
     */
    public final boolean flag;

    /**
     * Holds the label in kind 0, the content lambda in kind 1, the secondary state in kind 2 and
     * the `Set` in kind 3.
     */
    public final Object fifth;

    /**
     * The `changed` argument is not stored; `invoke` computes its own mask for kind 1.
     */
    public ChatScreenContent2(Function0 first, Function0 second, Function0 third, Function0 fourth, boolean flag, M0.f_2 content, int changed) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flag = flag;
        this.fifth = content;
    }

    /**
     * `title` lands in `fourth` and becomes the middle button's text; `actionLabel` lands in
     * `fifth` and becomes the right button's content.
     */
    public ChatScreenContent2(Function0 first, Function0 second, Function0 third, boolean flag, String title, String actionLabel) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.fourth = title;
        this.fifth = actionLabel;
    }

    /**
     * `text` goes to `fourth` and `items` to `third`, not in argument order, so the kind 2 branch
     * reads them from those slots.
     */
    public ChatScreenContent2(RenbeRoApp app, String text, E0.Z_2 primaryState, boolean flag, ArrayList items, E0.Z_2 secondaryState) {
        this.kind = 2;
        this.first = app;
        this.fourth = text;
        this.second = primaryState;
        this.flag = flag;
        this.third = items;
        this.fifth = secondaryState;
    }

    /**
     * As with kind 1, `changed` is dropped here and a fresh mask is built in `invoke`.
     */
    public ChatScreenContent2(String text, Set set, Function0 first, Function0 second, Function0 third, boolean flag, int changed) {
        this.kind = 3;
        this.fourth = text;
        this.fifth = set;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // `obj` is the composer and `obj2` a boxed integer mask; every branch returns `Unit`.
        switch (this.kind) {
            case 0:
                E0.o_2 composer = (E0.o_2) obj;
                int flags = ((Integer) obj2).intValue();
                // Passes bit 0 of the mask and whether the low two bits differ from 2; when `P`
                // returns false, the else branch calls `S` and nothing is emitted.
                if (composer.P(flags & 1, (flags & 3) != 2)) {
                    Q0.r_2 rowModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.d(Q0.o_2.a, 1.0f), 52), 8, 0.0f, 2);
                    m0.U_2 rowPolicy = m0.T_2.a(m0.k_2.a, Q0.c_2.M, composer, 48);
                    // The value of field `P` is captured before `a0` so it can be compared against
                    // the stored value `M()` further down.
                    int i = composer.P;
                    E0.m0_2 localMap = composer.m();
                    Q0.r_2 materialized = Q0.a_2.c(composer, rowModifier);
                    p1.j_2.l2.getClass();
                    p1.z_2 nodeFactory = p1.i.b;
                    // Either `l` is given the node factory or `k0` is called, depending on `O`;
                    // the row's policy, locals and modifier are then set in that fixed order.
                    composer.a0();
                    if (composer.O) {
                        composer.l(nodeFactory);
                    } else {
                        composer.k0();
                    }
                    E0.b_2.x(composer, p1.i.e, rowPolicy);
                    E0.b_2.x(composer, p1.i.d, localMap);
                    p1.h_2 hashSetter = p1.i.f;
                    // The captured value `i` is written through `hashSetter` only when `O` is set
                    // or it differs from what `M()` returns.
                    if (composer.O || !Intrinsics.areEqual(composer.M(), Integer.valueOf(i))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(i, composer, i, hashSetter);
                    }
                    E0.b_2.x(composer, p1.i.c, materialized);
                    Q0.r_2 buttonModifier = androidx.compose.foundation.layout.c_2.f(Q0.o_2.a, 44);
                    // The left button's content wraps `flag` in a `CacheEntry` of variant 0, so
                    // `flag` affects only what the left button shows, not its callback.
                    M0.f_2 firstContent = M0.l_2.d(-1651046354, new CacheEntry(this.flag, 0), composer);
                    z2_2.k((Function0) this.first, buttonModifier, false, null, null, null, firstContent, composer, 805306416, 508);
                    if (1.0f <= 0.0d) {
                        n0.a_2.a("invalid weight; must be greater than zero");
                    }
                    // A weight of 1 with fill enabled gives the middle button the row space left
                    // between the two 44-unit buttons.
                    m0.c_2.b(composer, new LayoutWeightElement(1.0f, true));
                    M0.f_2 middleContent = M0.l_2.d(1119801742, new AcceptedAnswer((String) this.fourth, 0), composer);
                    // The middle button fires `second` and shows `fourth` through
                    // `AcceptedAnswer`.
                    z2_2.g((Function0) this.second, null, false, null, middleContent, composer, 196608, 30);
                    Q0.r_2 buttonModifier2 = androidx.compose.foundation.layout.c_2.f(Q0.o_2.a, 44);
                    M0.f_2 lastContent = M0.l_2.d(1580366807, new CallController((String) this.fifth, 0), composer);
                    // The right button fires `third` and shows `fifth` through `CallController`.
                    z2_2.k((Function0) this.third, buttonModifier2, false, null, null, null, lastContent, composer, 805306416, 508);
                    // Called with true after the last child, pairing with the `a0` call that
                    // opened this row.
                    composer.p(true);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            case 1:
                E0.o_2 composer2 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                // The incoming mask is read but ignored; a fixed mask from `E0.b_2.A(196609)` is
                // handed to `AccountActionsRow` instead.
                int changedFlags = E0.b_2.A(196609);
                M0.f_2 content = (M0.f_2) this.fifth;
                AccountScreenKt.AccountActionsRow((Function0) this.first, (Function0) this.second, (Function0) this.third, (Function0) this.fourth, this.flag, content, composer2, changedFlags);
                return Unit.INSTANCE;
            case 2:
                E0.o_2 composer3 = (E0.o_2) obj;
                int flags2 = ((Integer) obj2).intValue();
                if (composer3.P(flags2 & 1, (flags2 & 3) != 2)) {
                    m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.c, Q0.c_2.X, composer3, 0);
                    int i2 = composer3.P;
                    E0.m0_2 localMap2 = composer3.m();
                    Q0.r_2 materialized2 = Q0.a_2.c(composer3, Q0.o_2.a);
                    p1.j_2.l2.getClass();
                    p1.z_2 nodeFactory2 = p1.i.b;
                    composer3.a0();
                    if (composer3.O) {
                        composer3.l(nodeFactory2);
                    } else {
                        composer3.k0();
                    }
                    E0.b_2.x(composer3, p1.i.e, columnPolicy);
                    E0.b_2.x(composer3, p1.i.d, localMap2);
                    p1.h_2 hashSetter2 = p1.i.f;
                    if (composer3.O || !Intrinsics.areEqual(composer3.M(), Integer.valueOf(i2))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(i2, composer3, i2, hashSetter2);
                    }
                    E0.b_2.x(composer3, p1.i.c, materialized2);
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.first;
                    String str = (String) this.fourth;
                    E0.Z_2 secondaryState = (E0.Z_2) this.fifth;
                    // Uses a non-short-circuit `|` so every `i`/`g` call runs, even once an
                    // earlier one has reported true.
                    boolean appOrTextChanged = composer3.i(renbeRoApp) | composer3.g(str);
                    E0.Z_2 primaryState = (E0.Z_2) this.second;
                    boolean changed = appOrTextChanged | composer3.g(primaryState);
                    Object saveAction = composer3.M();
                    E0.U_2 empty = E0.k_2.a;
                    Object items = this.third;
                    // The save action is rebuilt only when the app, text or primary state changed
                    // or the slot still holds the empty marker; a change in `secondaryState` alone
                    // keeps the old `PeerTagSaver`.
                    if (changed || saveAction == empty) {
                        saveAction = new PeerTagSaver(renbeRoApp, str, primaryState, secondaryState, 1);
                        composer3.h0(saveAction);
                    }
                    z2_2.k((Function0) saveAction, null, false, null, null, null, ScreenLambdas.firstButtonContent, composer3, 805306368, 510);
                    // `X` gets a different key in each branch, and both branches fall through to
                    // `p(false)`, so toggling `flag` swaps one group for the other.
                    if (this.flag) {
                        composer3.X(-134292089);
                        // Unlike the save action, this check also includes the item list, so a
                        // different `ArrayList` instance produces a new `UiActionRunner`.
                        boolean runChanged = composer3.i((ArrayList) items) | composer3.i(renbeRoApp) | composer3.g(str) | composer3.g(primaryState);
                        Object runAction = composer3.M();
                        if (runChanged || runAction == empty) {
                            runAction = new UiActionRunner((ArrayList) items, renbeRoApp, str, primaryState, secondaryState, 16);
                            composer3.h0(runAction);
                        }
                        z2_2.k((Function0) runAction, null, false, null, null, null, ScreenLambdas.secondButtonContent, composer3, 805306368, 510);
                    } else {
                        composer3.X(-228027781);
                    }
                    composer3.p(false);
                    // No inputs are checked here, so the `StateUpdater` over `secondaryState` is
                    // created once per slot and reused even if `secondaryState` later changes.
                    Object resetAction = composer3.M();
                    if (resetAction == empty) {
                        resetAction = new StateUpdater(secondaryState, 2);
                        composer3.h0(resetAction);
                    }
                    z2_2.k((Function0) resetAction, null, false, null, null, null, ScreenLambdas.thirdButtonContent, composer3, 805306374, 510);
                    composer3.p(true);
                } else {
                    composer3.S();
                }
                return Unit.INSTANCE;
            default:
                E0.o_2 composer4 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                // Same as kind 1: the incoming mask is discarded, and `E0.b_2.A(1)` is passed to
                // `AccountOptionsPanel`.
                int changedFlags2 = E0.b_2.A(1);
                AccountScreenKt.AccountOptionsPanel((String) this.fourth, (Set) this.fifth, (Function0) this.first, (Function0) this.second, (Function0) this.third, this.flag, composer4, changedFlags2);
                return Unit.INSTANCE;
        }
    }
}
