/*
 * Renders the call header from the f callback by forwarding a CallUiState, five click callbacks
 * and the flags to BlobChunkReceipt.showCallHeader.
 */
package app.renbero.ui;

import app.call.CallUiState;

public final class ScreenContentLambda implements H6.e_2 {

    public final CallUiState navigator;
    public final kotlin.jvm.functions.Function0 onBack;
    public final kotlin.jvm.functions.Function0 onOpen;
    public final kotlin.jvm.functions.Function0 onShare;
    public final kotlin.jvm.functions.Function0 onSettings;
    public final kotlin.jvm.functions.Function0 onClose;
    /**
     * ORed with 1 before it goes to E0.b_2.A, so bit 0 of that argument is always set; flags 6,
     * for example, gives 7.
     */
    public final int flags;

    public ScreenContentLambda(
            CallUiState navigator,
            kotlin.jvm.functions.Function0 onBack,
            kotlin.jvm.functions.Function0 onOpen,
            kotlin.jvm.functions.Function0 onShare,
            kotlin.jvm.functions.Function0 onSettings,
            kotlin.jvm.functions.Function0 onClose,
            int flags) {
        this.navigator = navigator;
        this.onBack = onBack;
        this.onOpen = onOpen;
        this.onShare = onShare;
        this.onSettings = onSettings;
        this.onClose = onClose;
        this.flags = flags;
    }

    @Override
    public Object f(Object p1, Object p2) {
        // p1 must be the composer and p2 an Integer; the unboxed value is discarded.
        E0.o_2 composer = (E0.o_2) p1;
        ((Integer) p2).intValue();
        kotlin.jvm.functions.Function0 close = this.onClose;
        kotlin.jvm.functions.Function0 content = this.onSettings;
        CallUiState screen = this.navigator;
        kotlin.jvm.functions.Function0 controls = this.onBack;
        kotlin.jvm.functions.Function0 screenComposable = this.onOpen;
        kotlin.jvm.functions.Function0 screenState = this.onShare;
        // Despite the local names, the callbacks go out in constructor order: onBack, onOpen,
        // onShare, onSettings, then onClose.
        BlobChunkReceipt.showCallHeader(
                screen, controls, screenComposable, screenState, content, close, composer, E0.b_2.A(this.flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
