/*
 * Mirrors lifecycle events into a foreground flag. With variant 0, the target is the app, and the
 * event's ordinal goes through a generated switch map: mapped case 1 sets appState().foreground
 * true, case 2 sets it false, and other events are ignored. With any other variant, the target is
 * a ForegroundState, and its flag is set directly from ON_START and ON_STOP.
 */
package app.renbero.chat;

import app.renbero.RenbeRoApp;
import foreground.ForegroundState;

public final class LifecycleFlagObserver implements androidx.lifecycle.s_2 {
    public final int variant;
    public final Object target;

    public LifecycleFlagObserver(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final void c(androidx.lifecycle.u_2 lifecycleOwner, androidx.lifecycle.o_2 event) {
        switch (this.variant) {
            case 0:
                // Variant 0 requires the target to be a RenbeRoApp; any other object makes this
                // cast throw ClassCastException.
                RenbeRoApp app = (RenbeRoApp) this.target;
                switch (LifecycleSwitchMap.$SwitchMap$androidx$lifecycle$o_2[event.ordinal()]) {
                    case 1:
                        app.appState().foreground = true;
                        break;
                    case 2:
                        app.appState().foreground = false;
                        break;
                    default:
                        break;
                }
                return;
            default:
                // Events are compared by identity with ON_START and ON_STOP, so every other event
                // leaves the flag as it was.
                androidx.lifecycle.o_2 event2 = androidx.lifecycle.o_2.ON_START;
                ForegroundState foregroundState = (ForegroundState) this.target;
                if (event == event2) {
                    foregroundState.foreground = true;
                } else if (event == androidx.lifecycle.o_2.ON_STOP) {
                    foregroundState.foreground = false;
                }
                return;
        }
    }
}
