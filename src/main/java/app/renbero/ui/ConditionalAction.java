package app.renbero.ui;

import app.renbero.file.IncomingTransferSummary;

public final class ConditionalAction implements H6.a_2 {
    public final boolean runFirst;
    public final H6.a_2 onTrue;
    public final IncomingTransferSummary state;
    public final H6.a_2 onFalse;

    public ConditionalAction(boolean runFirst, H6.a_2 onTrue, IncomingTransferSummary state, H6.a_2 onFalse) {
        this.runFirst = runFirst;
        this.onTrue = onTrue;
        this.state = state;
        this.onFalse = onFalse;
    }

    @Override
    public final Object invoke() {
        // When runFirst is true, only onTrue runs and the state is not consulted.
        if (runFirst) {
            onTrue.invoke();
        } else {
            IncomingTransferSummary state = this.state;
            // onFalse runs only for a completed transfer that has a non-null media kind. In every
            // other case nothing is invoked.
            if (state.getCompleted() && state.getMediaKind() != null) {
                onFalse.invoke();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
