/*
 * Holds the arguments for one PeerActionDialog call, so the dialog can be drawn again by invoking
 * this object with a composer and an Integer.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionInvoker implements Function2 {
    public final String $peerHex;
    public final boolean $canGrant;
    public final ClosableResource $onConfirm;
    public final String $label;
    public final SecureMediaBuffer $onCancel;
    public final boolean $modelReady;
    public final String $text;
    public final Function0 $callback;
    public final Function0 $callbackB;

    public ActionInvoker(String peerHex, boolean canGrant, ClosableResource closableResource, String label, SecureMediaBuffer mediaBuffer, boolean modelReady, String text, Function0 callback, Function0 callbackB, int flags) {
        this.$peerHex = peerHex;
        this.$canGrant = canGrant;
        this.$onConfirm = closableResource;
        this.$label = label;
        this.$onCancel = mediaBuffer;
        this.$modelReady = modelReady;
        this.$text = text;
        this.$callback = callback;
        this.$callbackB = callbackB;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        ((Integer) obj2).getClass();
        // The fixed value from E0.b_2.A is passed as the dialog's last argument, whatever Integer
        // was received.
        int code = E0.b_2.A(100663297);
        AccountScreenKt.PeerActionDialog(this.$peerHex, this.$canGrant, this.$onConfirm, this.$label, this.$onCancel, this.$modelReady, this.$text, this.$callback, this.$callbackB, composer, code);
        return Unit.INSTANCE;
    }
}
