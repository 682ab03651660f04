package app.renbero.ui;

import app.call.CallUiState;

/**
 * Compose lambda that forwards its captured callbacks to showCallHeader.
 */
public final class ScreenContentLambda implements H6.e_2 {

    public final CallUiState navigator;
    public final H6.a_2 onBack;
    public final H6.a_2 onOpen;
    public final H6.a_2 onShare;
    public final H6.a_2 onSettings;
    public final H6.a_2 onClose;
    public final int flags;

    public ScreenContentLambda(
            CallUiState navigator,
            H6.a_2 onBack,
            H6.a_2 onOpen,
            H6.a_2 onShare,
            H6.a_2 onSettings,
            H6.a_2 onClose,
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
        E0.o_2 composer = (E0.o_2) p1;
        ((Integer) p2).intValue();
        H6.a_2 close = this.onClose;
        H6.a_2 content = this.onSettings;
        CallUiState screen = this.navigator;
        H6.a_2 controls = this.onBack;
        H6.a_2 screenComposable = this.onOpen;
        H6.a_2 screenState = this.onShare;
        BlobChunkReceipt.showCallHeader(
                screen, controls, screenComposable, screenState, content, close, composer, E0.b_2.A(this.flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
