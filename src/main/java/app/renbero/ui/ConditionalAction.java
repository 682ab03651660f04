/*
 * Runs one of two callbacks when invoked: onTrue whenever runFirst is set, otherwise onFalse only
 * when the summary is completed and has a non-null media kind; in every case it returns Unit.
 */
package app.renbero.ui;

import app.renbero.file.IncomingTransferSummary;

public final class ConditionalAction implements kotlin.jvm.functions.Function0 {
    public final boolean runFirst;
    public final kotlin.jvm.functions.Function0 onTrue;
    public final IncomingTransferSummary state;
    public final kotlin.jvm.functions.Function0 onFalse;

    public ConditionalAction(boolean runFirst, kotlin.jvm.functions.Function0 onTrue, IncomingTransferSummary state, kotlin.jvm.functions.Function0 onFalse) {
        this.runFirst = runFirst;
        this.onTrue = onTrue;
        this.state = state;
        this.onFalse = onFalse;
    }

    @Override
    public final Object invoke() {
        if (runFirst) {
            onTrue.invoke();
        } else {
            IncomingTransferSummary state = this.state;
            // An incomplete summary, or a completed one without a media kind, makes this call a
            // no-op.
            if (state.getCompleted() && state.getMediaKind() != null) {
                onFalse.invoke();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
