/*
 * Turns a text and a callback into a two-argument call that draws one of two screens: variant 0
 * draws PairingUi.PeerPairingScreen, and any other variant draws
 * TrustRequestScreens.TrustRequestScreen.
 */
package app.renbero.ui;

public final class ComposableAdapter implements H6.e_2 {
    public final int variant;
    public final String text;
    public final H6.a_2 callback;

    public ComposableAdapter(String str, H6.a_2 function0, int i, int i2) {
        this.variant = i2;
        this.text = str;
        this.callback = function0;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        int i = this.variant;
        E0.o_2 composer = (E0.o_2) obj;
        ((Integer) obj2).intValue();
        s6.x_2 unit = s6.x_2.a;
        switch (i) {
            case 0:
                // Both branches pass E0.b_2.A(1) rather than the incoming Integer.
                PairingUi.PeerPairingScreen(this.text, this.callback, composer, E0.b_2.A(1));
                return unit;
            default:
                TrustRequestScreens.TrustRequestScreen(this.text, this.callback, composer, E0.b_2.A(1));
                return unit;
        }
    }
}
