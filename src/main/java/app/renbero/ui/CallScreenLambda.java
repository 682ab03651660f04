package app.renbero.ui;

import app.call.CallUiState;

/** Restart of CallScreen: it replays the call with the captured arguments. */
public final class CallScreenLambda implements H6.e_2 {
    public final CallUiState ui;
    public final H6.a_2 onAnswer;
    public final H6.a_2 onDecline;
    public final H6.a_2 onHangUp;
    public final H6.a_2 onToggleMicrophone;
    public final H6.a_2 onToggleSpeaker;
    public final H6.a_2 onToggleVideo;
    public final H6.a_2 onSwitchCamera;
    public final H6.a_2 onDismissEnded;
    public final int flags;

    public CallScreenLambda(CallUiState ui, H6.a_2 onAnswer, H6.a_2 onDecline, H6.a_2 onHangUp, H6.a_2 onToggleMicrophone,
            H6.a_2 onToggleSpeaker, H6.a_2 onToggleVideo, H6.a_2 onSwitchCamera, H6.a_2 onDismissEnded, int flags) {
        this.ui = ui;
        this.onAnswer = onAnswer;
        this.onDecline = onDecline;
        this.onHangUp = onHangUp;
        this.onToggleMicrophone = onToggleMicrophone;
        this.onToggleSpeaker = onToggleSpeaker;
        this.onToggleVideo = onToggleVideo;
        this.onSwitchCamera = onSwitchCamera;
        this.onDismissEnded = onDismissEnded;
        this.flags = flags;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        ((Integer) p2).intValue();
        BlobChunkReceipt.CallScreen(ui, onAnswer, onDecline, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera,
                onDismissEnded, composer, E0.b_2.A(flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
