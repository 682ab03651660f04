/*
 * Runs a confirm step: it marks a busy state TRUE, closes the P.F_2 held in a second state if one
 * is present, and then invokes the wrapped H6.a_2 callback.
 */
package app.renbero.ui;

public final class DismissAndCloseAction implements H6.a_2 {
    public final H6.a_2 $confirmAction;
    public final E0.Z_2 $isBusy$delegate$Z;
    public final E0.Z_2 $recorder$delegate;
    public final int variant;

    public DismissAndCloseAction(H6.a_2 function0, E0.Z_2 mutableState, E0.Z_2 mutableState2, int i) {
        this.variant = i;
        this.$confirmAction = function0;
        this.$isBusy$delegate$Z = mutableState;
        this.$recorder$delegate = mutableState2;
    }

    @Override
    public final Object invoke() {
        // All three branches run the same steps, so the variant passed in does not change
        // behaviour.
        switch (this.variant) {
            case 0:
                // Because the flag is set first, anything that reads this state during the close
                // or the callback already sees TRUE. A null recorder skips only the close, not the
                // callback.
                this.$isBusy$delegate$Z.setValue(Boolean.TRUE);
                P.F_2 activeRecording = (P.F_2) this.$recorder$delegate.getValue();
                if (activeRecording != null) {
                    activeRecording.close();
                }
                this.$confirmAction.invoke();
                return s6.x_2.a;
            case 1:
                this.$isBusy$delegate$Z.setValue(Boolean.TRUE);
                P.F_2 activeRecording2 = (P.F_2) this.$recorder$delegate.getValue();
                if (activeRecording2 != null) {
                    activeRecording2.close();
                }
                this.$confirmAction.invoke();
                return s6.x_2.a;
            default:
                this.$isBusy$delegate$Z.setValue(Boolean.TRUE);
                P.F_2 activeRecording3 = (P.F_2) this.$recorder$delegate.getValue();
                if (activeRecording3 != null) {
                    activeRecording3.close();
                }
                this.$confirmAction.invoke();
                return s6.x_2.a;
        }
    }
}
