/*
 * Captures the arguments of one BlobChunkReceipt.showCallDetails call and replays it whenever f is
 * invoked with a composer, returning kotlin.Unit.
 */
package app.renbero.ui;

import app.call.CallUiState;

public final class ComposeContentHost implements H6.e_2 {
    public final CallUiState state;
    public final String label;
    public final boolean busy;
    public final kotlin.jvm.functions.Function0 onSelected;
    public final kotlin.jvm.functions.Function0 onImport;
    public final kotlin.jvm.functions.Function0 onDistinct;
    public final kotlin.jvm.functions.Function0 onTurnOrThread;
    public final kotlin.jvm.functions.Function0 onReset;
    public final Q0.r_2 modifier;

    /**
     * The trailing changed parameter is dropped; f always passes a fixed constant through
     * E0.b_2.A, so the caller's value has no effect.
     */
    public ComposeContentHost(CallUiState state, String label, boolean busy, kotlin.jvm.functions.Function0 onSelected, kotlin.jvm.functions.Function0 onImport, kotlin.jvm.functions.Function0 onDistinct, kotlin.jvm.functions.Function0 onTurnOrThread, kotlin.jvm.functions.Function0 onReset, Q0.r_2 modifier, int changed) {
        this.state = state;
        this.label = label;
        this.busy = busy;
        this.onSelected = onSelected;
        this.onImport = onImport;
        this.onDistinct = onDistinct;
        this.onTurnOrThread = onTurnOrThread;
        this.onReset = onReset;
        this.modifier = modifier;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        ((Integer) obj2).intValue();
        // obj2 is unboxed but ignored, so every call uses the same flag value whatever the
        // composer passed in.
        int changedFlags = E0.b_2.A(100663297);
        BlobChunkReceipt.showCallDetails(this.state, this.label, this.busy, this.onSelected, this.onImport, this.onDistinct, this.onTurnOrThread, this.onReset, this.modifier, composer, changedFlags);
        return kotlin.Unit.INSTANCE;
    }
}
