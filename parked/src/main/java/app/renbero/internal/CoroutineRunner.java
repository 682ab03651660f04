/*
 * Runs a two-argument callback and turns its outcome into a suspension marker, a plain value or a
 * thrown error. A throw from the callback becomes a CompletedFailure and goes to the scope's
 * makeCompleting like any other result, so the scope's answer decides what the caller sees.
 */
package app.renbero.internal;

import checks.FunctionChecks;
import coroutines.CoroutineContextHolder;
import functions.Callback2;
import intrinsics.SuspendState;
import jobs.CompletedFailure;
import jobs.CoroutineLauncher;

public abstract class CoroutineRunner {

    public static final Object runSuspending(CoroutineContextHolder coroutineScope, CoroutineContextHolder coroutineContext, final Callback2 function2) {
        Object createFailure;
        try {
            try {
                FunctionChecks.checkArity(2, function2);
                // The context is passed first and the scope second, the reverse of this method's
                // parameter order.
                createFailure = function2.call(coroutineContext, coroutineScope);
            } catch (Throwable coroutineDispatcher) {
                createFailure = new CompletedFailure(coroutineDispatcher, false);
            }
            SuspendState coroutineSingletons = SuspendState.COROUTINE_SUSPENDED;
            if (createFailure == coroutineSingletons) {
                return coroutineSingletons;
            }
            Object obj = coroutineScope.makeCompleting(createFailure);
            // COMPLETING_ALREADY is reported to the caller as suspension, not as a value.
            if (obj == CoroutineLauncher.COMPLETING_ALREADY) {
                return coroutineSingletons;
            }
            if (obj instanceof CompletedFailure) {
                throw ((CompletedFailure) obj).cause;
            }
            return CoroutineLauncher.unbox(obj);
        } catch (Throwable coroutineContext2) {
            // Errors leave through rethrow$ unchanged and undeclared, including a stored cause
            // thrown just above.
            throw rethrow$(coroutineContext2);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }
}
