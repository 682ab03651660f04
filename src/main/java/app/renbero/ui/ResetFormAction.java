/*
 * Clears a small form in one of two ways chosen by kind. Kind 0 resets the fields only when the
 * visibility check is false, while any other kind flips visibility and always clears them.
 */
package app.renbero.ui;

import app.renbero.sync.EmptyState;

// Selector: kind
public final class ResetFormAction implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final E0.Z_2 visibilityState;
    public final E0.Z_2 formState;
    public final E0.Z_2 textState;
    public final E0.Z_2 resultState;

    public ResetFormAction(E0.Z_2 visibilityState, E0.Z_2 formState, E0.Z_2 textState, E0.Z_2 resultState, int i) {
        this.kind = i;
        this.visibilityState = visibilityState;
        this.formState = formState;
        this.textState = textState;
        this.resultState = resultState;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: {
                if (!AccountScreenKt.readEnabled(visibilityState)) {
                    // This path stores EmptyState.INSTANCE in formState, whereas the other path
                    // stores an empty string there.
                    formState.setValue(EmptyState.INSTANCE);
                    textState.setValue("");
                    E0.Z_2 mutableState = resultState;
                    mutableState.setValue("");
                }
            break;
            }
            default: 
                E0.Z_2 visibilityState = this.visibilityState;
                // The new visibility is the negation of readFlagValue on the same state, and
                // resultState is then set to null rather than to an empty string.
                visibilityState.setValue(!AccountScreenKt.readFlagValue(visibilityState));
                formState.setValue("");
                textState.setValue("");
                resultState.setValue(null);
            break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
