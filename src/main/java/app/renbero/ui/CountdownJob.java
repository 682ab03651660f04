package app.renbero.ui;

import app.call.CallUiState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * The call header's LaunchedEffect block: it runs countdownJob, which writes the seconds since the call's
 * start into the counter once a second.
 */
public final class CountdownJob extends SuspendLambda implements H6.e_2 {
    public final CallUiState ui;
    public final E0.f0_2 counter;
    public int label;

    public CountdownJob(CallUiState ui, E0.f0_2 counter, Continuation continuation) {
        super(2, continuation);
        this.ui = ui;
        this.counter = counter;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        // f runs a fresh copy built by create, so each launch starts at label 0 and never shares
        // this instance's label.
        return ((CountdownJob) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // value is ignored: the block needs only the captured ui and counter.
        return new CountdownJob(ui, counter, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Label 1: countdownJob suspended and has now returned.
        if (label == 0) {
            label = 1;
            Object outcome = CountdownJobKt.countdownJob(ui, counter, this);
            // If countdownJob suspends, the marker goes back to the caller. The resumption
            // re-enters with label 1 and ends with Unit without calling it again.
            if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return outcome;
            }
        }
        return Unit.INSTANCE;
    }
}
