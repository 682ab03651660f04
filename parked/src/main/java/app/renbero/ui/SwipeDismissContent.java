/*
 * Draws one dismissible entry: a full-width clickable surface whose inner content is a
 * SwipeItemContent built from the nine captured display fields. Clicks are wired through a
 * StateUpdateAction on offsetState, kept in the composition, together with onDismiss.
 */
package app.renbero.ui;

import java.util.Set;

public final class SwipeDismissContent implements H6.f_2 {
    public final H6.a_2 onDismiss;
    public final E0.Z_2 offsetState;
    public final int itemCount;
    public final boolean touchMode;
    public final String dismissedSuffix;
    public final String removed;
    public final Set wasBlocked;
    public final boolean archived;
    public final boolean canMarkReadState;
    public final boolean canCloseOnReplyClick;
    public final String onSearchHost;

    public SwipeDismissContent(H6.a_2 function0, E0.Z_2 mutableState, int i, boolean z, String str, String str2, Set set, boolean z2, boolean z3, boolean z4, String str3) {
        this.onDismiss = function0;
        this.offsetState = mutableState;
        this.itemCount = i;
        this.touchMode = z;
        this.dismissedSuffix = str;
        this.removed = str2;
        this.wasBlocked = set;
        this.archived = z2;
        this.canMarkReadState = z3;
        this.canCloseOnReplyClick = z4;
        this.onSearchHost = str3;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        // The box scope argument is cast but not otherwise used; only the composer and the changed
        // flags drive this method.
        m0.V_2 boxScope = (m0.V_2) obj;
        E0.o_2 composer = (E0.o_2) obj2;
        int changed = (Integer) obj3;
        // Content is produced only when composer.P accepts the low bit and (changed & 17) != 16;
        // otherwise composer.S() is called and nothing is drawn.
        if (composer.P(changed & 1, (changed & 17) != 16)) {
            B0.V_2 colors = B0.z2_2.l(((B0.r0_2) composer.k(B0.t0_2.a)).p, composer);
            Q0.r_2 fullWidth = androidx.compose.foundation.layout.c_2.d(Q0.o_2.a, 1.0F);
            Object stateAction = composer.M();
            // The action is created only when the composition slot holds the E0.k_2.a marker and
            // is stored with h0, so later renders get the same instance back instead of a new one.
            if (stateAction == E0.k_2.a) {
                stateAction = new StateUpdateAction(this.offsetState, 17);
                composer.h0(stateAction);
            }
            Q0.r_2 clickableModifier = androidx.compose.foundation.a_2.e(fullWidth, null, null, (H6.a_2) stateAction, this.onDismiss, 111);
            // Unlike the stored click action, SwipeItemContent is built anew on every call from
            // the current field values.
            B0.z2_2.d(clickableModifier, null, colors, null,
                    M0.l_2.d(462780922, new SwipeItemContent(this.itemCount, this.touchMode, this.dismissedSuffix, this.removed, this.wasBlocked, this.archived, this.canMarkReadState, this.canCloseOnReplyClick, this.onSearchHost), composer),
                    composer, 196608, 26);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}
