package app.renbero.ui;

import app.call.CallUiState;

/**
 * Recomposition entry that re-invokes CallPanel with the captured arguments.
 */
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
     * The changed argument is not stored, so re-invocation always uses the fixed flags below.
     */
    public ComposeContentHost(CallUiState callUiState, String str, boolean z, kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function02, kotlin.jvm.functions.Function0 function03, kotlin.jvm.functions.Function0 function04, kotlin.jvm.functions.Function0 function05, Q0.r_2 modifier, int changed) {
        this.state = callUiState;
        this.label = str;
        this.busy = z;
        this.onSelected = function0;
        this.onImport = function02;
        this.onDistinct = function03;
        this.onTurnOrThread = function04;
        this.onReset = function05;
        this.modifier = modifier;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        ((Integer) obj2).intValue();
        // Fixed changed flags with the low force bit set, so CallPanel recomposes instead of
        // skipping.
        int changedFlags = E0.b_2.A(100663297);
        BlobChunkReceipt.showCallDetails(this.state, this.label, this.busy, this.onSelected, this.onImport, this.onDistinct, this.onTurnOrThread, this.onReset, this.modifier, composer, changedFlags);
        return kotlin.Unit.INSTANCE;
    }
}
