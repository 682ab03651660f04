/*
 * Coroutine body that calls acquire(true, true) on its TurnBrokerClient and returns that call's
 * result as the lambda's value, typed as a String continuation.
 */
package app.signaling;

import app.call.mailbox.TurnBrokerClient;
import app.renbero.internal.ResultUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StartSessionLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super String>, Object> {
    public final TurnBrokerClient session;

    public StartSessionLambda(TurnBrokerClient session, Continuation continuation) {
        super(2, continuation);
        this.session = session;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super String> continuation) {
        // Each invoke builds a fresh instance bound to the given continuation and runs it with
        // Unit, so the same lambda can be started more than once.
        return ((StartSessionLambda) (Object) create((Object) coroutineScope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // The scope argument is ignored; only the client and the new continuation carry over.
        return (Continuation<Unit>) (Object) new StartSessionLambda(session, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The body has a single step: the incoming result goes through ResultUtils.checkFailure,
        // and then acquire's return becomes the coroutine's result.
        ResultUtils.checkFailure(result);
        return session.acquire(true, true);
    }
}
