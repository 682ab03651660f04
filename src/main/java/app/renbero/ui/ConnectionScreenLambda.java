package app.renbero.ui;

import app.call.CallUiState;

/**
 * The running call's page that showCallHeader puts on the call background (kind 0, its only kind): the
 * call's connected layout, CallPages.connectedPage, with the label and callbacks it captured.
 */
public final class ConnectionScreenLambda implements H6.e_2 {
    public final CallUiState ui;
    public final String label;
    public final kotlin.jvm.functions.Function0 onHangUp;
    public final kotlin.jvm.functions.Function0 onToggleMicrophone;
    public final kotlin.jvm.functions.Function0 onToggleSpeaker;
    public final kotlin.jvm.functions.Function0 onToggleVideo;
    public final kotlin.jvm.functions.Function0 onSwitchCamera;

    public ConnectionScreenLambda(CallUiState ui, String label, kotlin.jvm.functions.Function0 onHangUp, kotlin.jvm.functions.Function0 onToggleMicrophone, kotlin.jvm.functions.Function0 onToggleSpeaker,
            kotlin.jvm.functions.Function0 onToggleVideo, kotlin.jvm.functions.Function0 onSwitchCamera, int kind) {
        this.ui = ui;
        this.label = label;
        this.onHangUp = onHangUp;
        this.onToggleMicrophone = onToggleMicrophone;
        this.onToggleSpeaker = onToggleSpeaker;
        this.onToggleVideo = onToggleVideo;
        this.onSwitchCamera = onSwitchCamera;
    }

    /**
     * p1 must be the composer and p2 the Integer changed flags. A null p2 fails on unboxing.
     */
    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        int changed = (Integer) p2;
        // The low two bits at 2 mean nothing changed, and the page may be skipped.
        if (composer.P(changed & 1, (changed & 3) != 2)) {
            // The label and callbacks are those captured at construction, and the last argument is
            // always 0.
            CallPages.connectedPage(ui, label, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera,
                    app.renbero.trust.Composer.running(composer), 0);
        } else {
            // On this path connectedPage is not called for this pass.
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
