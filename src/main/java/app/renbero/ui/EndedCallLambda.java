package app.renbero.ui;

import app.call.CallUiState;

/**
 * Restart of showEndedCall (the parked ComposableDelegate's kind 0, whose other kind needs a
 * ChatViewComponents.VideoCircleCard that no file holds): it replays the call with the captured arguments.
 */
public final class EndedCallLambda implements H6.e_2 {
    public final CallUiState ui;
    public final int flags;
    public final kotlin.jvm.functions.Function0 onDismissEnded;

    /**
     * The argument order differs from showEndedCall's: flags and kind come before the callback.
     */
    public EndedCallLambda(CallUiState ui, int flags, int kind, kotlin.jvm.functions.Function0 onDismissEnded) {
        this.ui = ui;
        this.flags = flags;
        this.onDismissEnded = onDismissEnded;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        ((Integer) p2).intValue();
        // Replays with the captured flags with bit 0 set. p2 is only unboxed, so it must be a
        // non-null Integer.
        BlobChunkReceipt.showEndedCall(ui, onDismissEnded, composer, E0.b_2.A(flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
