/*
 * Wraps one of two screen composables as an f callback, and the constructor used fixes kind: the
 * three-argument form gives AccountScreenKt.ContentPanel and the two-argument form gives
 * TransferScreenKt.showInputField.
 */
package app.renbero.ui;

import app.renbero.ui.screens.TransferScreenKt;

// Selector: kind
public final class ComposableWrapper2 implements H6.e_2 {

    public final int kind;
    public final int flags;
    /**
     * Stored as s6.e_2 and cast back per kind, to H6.a_2 for kind 0 and to H6.c_2 for kind 1.
     */
    public final s6.e_2 content;

    public ComposableWrapper2(int flags, int arg, H6.a_2 onDismiss) {
        this.kind = 0;
        this.flags = flags;
        this.content = onDismiss;
    }

    public ComposableWrapper2(H6.c_2 onDismiss, int flags) {
        this.kind = 1;
        this.content = onDismiss;
        this.flags = flags;
    }

    @Override
    public Object f(Object p1, Object p2) {
        switch (kind) {
            case 0: {
                ((Integer) p2).intValue();
                // p1 must be the composer and p2 an Integer; the unboxed value is dropped.
                E0.o_2 composer = (E0.o_2) p1;
                AccountScreenKt.ContentPanel(this.flags, (H6.a_2) this.content, composer, E0.b_2.A(1));
                return s6.x_2.a;
            }
            default: {
                ((Integer) p2).intValue();
                E0.o_2 composer = (E0.o_2) p1;
                TransferScreenKt.showInputField((H6.c_2) this.content, composer, E0.b_2.A(this.flags | 1));
                return s6.x_2.a;
            }
        }
    }
}
