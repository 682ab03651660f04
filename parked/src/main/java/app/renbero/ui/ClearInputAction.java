/*
 * A no-argument callback that sets loadingState to Boolean.FALSE, copies item.text into textState
 * and then calls viewModel.respond, passing false when kind is 0 and true for any other kind; it
 * returns s6.x_2.a.
 */
package app.renbero.ui;

import app.renbero.chat.ChatUiCallbacks;
import app.sorting.ChatSession;

public final class ClearInputAction implements H6.a_2 {
    public final E0.Z_2 loadingState;
    public final E0.Z_2 textState;
    public final int kind;
    public final ChatSession item;
    public final ChatUiCallbacks viewModel;

    public ClearInputAction(ChatSession item, ChatUiCallbacks viewModel, E0.Z_2 loadingState, E0.Z_2 textState, int kind) {
        this.kind = kind;
        this.item = item;
        this.viewModel = viewModel;
        this.loadingState = loadingState;
        this.textState = textState;
    }

    @Override
    public final Object invoke() {
        // Both branches write the two states before respond is called, so the callbacks see the
        // reset loading flag and the restored text.
        switch (this.kind) {
            case 0:
                this.loadingState.setValue(Boolean.FALSE);
                this.textState.setValue(this.item.text);
                this.viewModel.respond(false);
                return s6.x_2.a;
            default:
                this.loadingState.setValue(Boolean.FALSE);
                this.textState.setValue(this.item.text);
                this.viewModel.respond(true);
                return s6.x_2.a;
        }
    }
}
