/*
 * Fills the trailing area of a top app bar with two controls: a menu button whose expanded flag
 * drives an overflow dropdown, and a rounded status button. The nine constructor values are
 * captured once and read on each call to d. The shared menuExpanded state is written by the open
 * and dismiss actions and is also handed to OverflowMenuContent, so all three work on the same
 * flag.
 */
package app.renbero.ui;

import app.renbero.ui.screens.OverflowMenuContent;

import android.content.Context;

public final class TopBarContent implements H6.f_2 {
    public final H6.a_2 onStatusClick;
    public final E0.Z_2 menuExpanded;
    public final H6.a_2 onMenuAction;
    public final Context context;
    public final d.i host;
    public final E0.Z_2 menuItemState;
    public final E0.Z_2 menuDialogState;
    public final boolean statusEnabled;
    public final E0.Z_2 statusState;

    public TopBarContent(H6.a_2 function0, E0.Z_2 mutableState, H6.a_2 function02, Context context, d.i dialogHostState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, boolean bl, E0.Z_2 mutableState4) {
        this.onStatusClick = function0;
        this.menuExpanded = mutableState;
        this.onMenuAction = function02;
        this.context = context;
        this.host = dialogHostState;
        this.menuItemState = mutableState2;
        this.menuDialogState = mutableState3;
        this.statusEnabled = bl;
        this.statusState = mutableState4;
    }

    @Override
    public final Object d(Object object, Object object2, Object object3) {
        m0.V_2 rowScope = (m0.V_2) object;
        E0.o_2 composer = (E0.o_2) object2;
        int n = (Integer) object3;
        I6.m_2.e(rowScope, "$this$TopAppBar");
        // For example, n = 16 makes the second argument false, while n = 0 or n = 17 makes it
        // true.
        if (composer.P(n & 1, (n & 0x11) != 16)) {
            Q0.o_2 modifier = Q0.o_2.a;
            n1.H_2 boxPolicy = m0.p_2.d(Q0.c_2.c, false);
            int compositeKey = composer.P;
            E0.m0_2 localMap = composer.m();
            Q0.r_2 materialized = Q0.a_2.c(composer, modifier);
            p1.j_2.l2.getClass();
            p1.z_2 constructor = p1.i.b;
            composer.a0();
            // Insert a new node while inserting, otherwise reuse the current one.
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, p1.i.e, boxPolicy);
            E0.b_2.x(composer, p1.i.d, localMap);
            p1.h_2 setCompositeKey = p1.i.f;
            // The key step runs while inserting, or when the value read back from composer.M
            // differs from compositeKey.
            if (composer.O || !I6.m_2.a(composer.M(), compositeKey)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKey, composer, compositeKey, setCompositeKey);
            }
            E0.b_2.x(composer, p1.i.c, materialized);
            Object openAction = composer.M();
            E0.U_2 empty = E0.k_2.a;
            E0.Z_2 expanded = this.menuExpanded;
            // The open action is built only when the value read back equals E0.k_2.a and is then
            // passed to composer.h0, so later calls reuse the stored instance. The dismiss action
            // below follows the same steps with code 13 instead of 12.
            if (openAction == empty) {
                openAction = new StateUpdateAction(expanded, 12);
                composer.h0(openAction);
            }
            B0.z2_2.k((H6.a_2) openAction, null, false, null, null, null, SharedComposables.menuButtonIcon, composer, 805306374, 510);
            // Read on every call, so the dropdown follows the current value of the shared state.
            boolean isExpanded = (Boolean) expanded.getValue();
            Object dismissAction = composer.M();
            if (dismissAction == empty) {
                dismissAction = new StateUpdateAction(expanded, 13);
                composer.h0(dismissAction);
            }
            B0.r_2.a(isExpanded, (H6.a_2) dismissAction, null, 0L, null, null, null, 0L, 0.0F, 0.0F,
                    M0.l_2.d(-1100265316, new OverflowMenuContent(this.onMenuAction, this.context, this.host, this.menuItemState, expanded, this.menuDialogState), composer), composer, 48, 2044);
            composer.p(true);
            Q0.r_2 buttonModifier = androidx.compose.foundation.layout.c_2.l(androidx.compose.foundation.layout.a_2.k(modifier, 0.0F,
                    0.0F, 12, 0.0F, 11), 42);
            s0.d_2 shape = s0.e_2.a;
            E0.W0_2 colorSchemeKey = B0.t0_2.a;
            // Container and content colors come from fields a and b of the same scheme value, read
            // through colorSchemeKey.
            long containerColor = ((B0.r0_2) composer.k(colorSchemeKey)).a;
            long contentColor = ((B0.r0_2) composer.k(colorSchemeKey)).b;
            // The status content gets statusEnabled and statusState, and a click on the button
            // runs onStatusClick.
            M0.f_2 content = M0.l_2.d(340014076, new StatusButtonContent(this.statusEnabled, this.statusState, 0), composer);
            B0.P3_2.b(this.onStatusClick, buttonModifier, false, shape, containerColor, contentColor, 0.0F, null, null, content, composer, 48, 964);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}
