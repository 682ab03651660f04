package app.renbero.ui;

import app.call.CallUiState;

/** Restart of CallScreen: it replays the call with the captured arguments. */
public final class CallScreenLambda implements H6.e_2 {
    public final CallUiState ui;
    public final kotlin.jvm.functions.Function0 onAnswer;
    public final kotlin.jvm.functions.Function0 onDecline;
    public final kotlin.jvm.functions.Function0 onHangUp;
    public final kotlin.jvm.functions.Function0 onToggleMicrophone;
    public final kotlin.jvm.functions.Function0 onToggleSpeaker;
    public final kotlin.jvm.functions.Function0 onToggleVideo;
    public final kotlin.jvm.functions.Function0 onSwitchCamera;
    public final kotlin.jvm.functions.Function0 onDismissEnded;
    public final int flags;

    public CallScreenLambda(CallUiState ui, kotlin.jvm.functions.Function0 onAnswer, kotlin.jvm.functions.Function0 onDecline, kotlin.jvm.functions.Function0 onHangUp, kotlin.jvm.functions.Function0 onToggleMicrophone,
            kotlin.jvm.functions.Function0 onToggleSpeaker, kotlin.jvm.functions.Function0 onToggleVideo, kotlin.jvm.functions.Function0 onSwitchCamera, kotlin.jvm.functions.Function0 onDismissEnded, int flags) {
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

    /**
     * Each call redraws CallScreen with the arguments captured at construction. p1 must be the
     * composer and p2 a non-null Integer, or the casts and unboxing throw.
     */
    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        ((Integer) p2).intValue();
        // The incoming p2 is not passed on. The captured flags go through with bit 0 set, so every
        // replay hands CallScreen the same value.
        BlobChunkReceipt.CallScreen(ui, onAnswer, onDecline, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera,
                onDismissEnded, composer, E0.b_2.A(flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
