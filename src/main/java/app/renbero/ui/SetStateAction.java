/*
 * Callback that, when invoked, stores one fixed IncomingTransferSummary into a MutableState. All
 * three kind branches call the same setValue, so kind does not change the outcome.
 */
package app.renbero.ui;

import app.renbero.file.IncomingTransferSummary;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetStateAction implements Function0 {
    public final int kind;
    public final IncomingTransferSummary value;
    public final MutableState state;

    /**
     * kind comes last here but is the first field assigned.
     */
    public SetStateAction(IncomingTransferSummary incomingTransferSummary, MutableState state, int kind) {
        this.kind = kind;
        this.value = incomingTransferSummary;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Any kind, whether 0, 1 or another value, stores the same summary and returns Unit.
        switch (kind) {
            case 0:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 1:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            default:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
        }
    }
}
