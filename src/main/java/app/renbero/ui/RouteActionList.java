/*
 * Renders one entry of a lazy list of circle invites. The invite at the given index is looked up,
 * three callbacks bound to it are cached in the composer, and the invite and callbacks are passed
 * to AccountScreenKt.CircleStatusPanel. The list and the three handlers are fixed at construction
 * and used for every index.
 */
package app.renbero.ui;

import app.renbero.circle.ActiveCircleInvite;

import java.util.List;

/**
 * super(4) declares four parameters, matching the scope, index, composer and flags arguments of h.
 */
public final class RouteActionList extends kotlin.jvm.internal.Lambda<Object> implements H6.g {
    public final List<ActiveCircleInvite> items;
    public final H6.c_2 acceptCircleInvite;
    public final H6.c_2 declineCircleInvite;
    public final H6.c_2 removeCircle;

    public RouteActionList(List<ActiveCircleInvite> list, H6.c_2 onAccept, H6.c_2 onDecline, H6.c_2 onRemove) {
        super(4);
        this.items = list;
        this.acceptCircleInvite = onAccept;
        this.declineCircleInvite = onDecline;
        this.removeCircle = onRemove;
    }

    @Override
    public final Object h(Object scopeArg, Object indexArg, Object composerArg, Object changedArg) {
        int dirty;
        o0.b_2 itemScope = (o0.b_2) scopeArg;
        int index = ((Number) indexArg).intValue();
        E0.o_2 composer = (E0.o_2) composerArg;
        int changed = ((Number) changedArg).intValue();
        // The flags are computed here only when bits 6 or 48 of changed are clear. For example, if
        // composer.g returns false for the scope and composer.e returns true for the index, dirty
        // becomes changed | 2 | 32.
        if ((changed & 6) == 0) {
            dirty = (composer.g(itemScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.e(index) ? 32 : 16;
        }
        // The second argument is false only when dirty & 147 equals 146. For example, dirty 146
        // gives false, while dirty 18 gives 18 and therefore true.
        if (composer.P(dirty & 1, (dirty & 147) != 146)) {
            // List.get throws IndexOutOfBoundsException when index falls outside items.
            ActiveCircleInvite circleInvite = this.items.get(index);
            // This composer.X(-315356080) pairs with the composer.p(false) after the panel call.
            composer.X(-315356080);
            // Each callback is remembered and rebuilt only when its inputs change.
            H6.c_2 accept = this.acceptCircleInvite;
            boolean acceptChanged = composer.g(accept) | composer.i(circleInvite);
            Object acceptCached = composer.M();
            E0.U_2 empty = E0.k_2.a;
            if (acceptChanged || acceptCached == empty) {
                // The third argument, 0, 1 or 2, is the only difference between the three
                // ActionInvoker2 constructions. Each check also includes this invite, so a
                // different invite at the same index rebuilds all three callbacks.
                acceptCached = new ActionInvoker2(accept, circleInvite, 0);
                composer.h0(acceptCached);
            }
            kotlin.jvm.functions.Function0 onAccept = (kotlin.jvm.functions.Function0) acceptCached;
            H6.c_2 decline = this.declineCircleInvite;
            boolean declineChanged = composer.g(decline) | composer.i(circleInvite);
            Object declineCached = composer.M();
            if (declineChanged || declineCached == empty) {
                declineCached = new ActionInvoker2(decline, circleInvite, 1);
                composer.h0(declineCached);
            }
            kotlin.jvm.functions.Function0 onDecline = (kotlin.jvm.functions.Function0) declineCached;
            H6.c_2 remove = this.removeCircle;
            boolean removeChanged = composer.g(remove) | composer.i(circleInvite);
            Object removeCached = composer.M();
            if (removeChanged || removeCached == empty) {
                removeCached = new ActionInvoker2(remove, circleInvite, 2);
                composer.h0(removeCached);
            }
            AccountScreenKt.CircleStatusPanel(circleInvite, onAccept, onDecline, (kotlin.jvm.functions.Function0) removeCached, composer, 0);
            composer.p(false);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
