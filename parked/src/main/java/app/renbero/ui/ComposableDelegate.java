/*
 * Adapts two composable calls to the two-argument f callback, choosing by kind: kind 0 draws
 * CallScreenKt.EndedCallContent and any other kind draws ChatViewComponents.VideoCircleCard, each
 * fed from the stored first, second and flags.
 */
package app.renbero.ui;

import app.call.CallUiState;

// Selector: kind
public final class ComposableDelegate implements H6.e_2 {

    public final int kind;
    public final Object first;
    public final Object second;
    public final int flags;

    /**
     * Parameters arrive as first, flags, kind, second, which is not the field order.
     */
    public ComposableDelegate(Object first, int flags, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    @Override
    public Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        ((Integer) p2).intValue();
        switch (this.kind) {
            case 0: {
                // Kind 0 needs first to be a CallUiState and second an H6.a_2, or the casts throw
                // ClassCastException.
                CallScreenKt.EndedCallContent((CallUiState) this.first, (H6.a_2) this.second, composer, E0.b_2.A(this.flags | 1));
                return s6.x_2.a;
            }
            default: {
                ChatViewComponents.VideoCircleCard(E0.b_2.A(this.flags | 1), composer, (H6.c_2) this.first, (Q0.r_2) this.second);
                return s6.x_2.a;
            }
        }
    }
}
