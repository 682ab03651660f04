package app.renbero.ui;

import app.call.CallUiState;

/**
 * The running call's page that showCallHeader puts on the call background (kind 0, its only kind): the
 * call's connected layout, CallPages.connectedPage, with the label and callbacks it captured.
 */
public final class ConnectionScreenLambda implements H6.e_2 {
    public final CallUiState ui;
    public final String label;
    public final H6.a_2 onHangUp;
    public final H6.a_2 onToggleMicrophone;
    public final H6.a_2 onToggleSpeaker;
    public final H6.a_2 onToggleVideo;
    public final H6.a_2 onSwitchCamera;

    public ConnectionScreenLambda(CallUiState ui, String label, H6.a_2 onHangUp, H6.a_2 onToggleMicrophone, H6.a_2 onToggleSpeaker,
            H6.a_2 onToggleVideo, H6.a_2 onSwitchCamera, int kind) {
        this.ui = ui;
        this.label = label;
        this.onHangUp = onHangUp;
        this.onToggleMicrophone = onToggleMicrophone;
        this.onToggleSpeaker = onToggleSpeaker;
        this.onToggleVideo = onToggleVideo;
        this.onSwitchCamera = onSwitchCamera;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        int changed = (Integer) p2;
        // The low two bits at 2 mean nothing changed, and the page may be skipped.
        if (composer.P(changed & 1, (changed & 3) != 2)) {
            CallPages.connectedPage(ui, label, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera,
                    app.renbero.trust.Composer.running(composer), 0);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
