/*
 * Suspend lambda taking a number that releases the owner's listener gate. invoke creates a fresh
 * instance and runs it at once. The body never suspends and returns Unit after
 * owner.listener.gate.release().
 */
package app.call;

import app.renbero.internal.ResultUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReleaseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final CallAudioManager owner;

    public ReleaseCoroutine(CallAudioManager owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a Number: it is unboxed with intValue and then reboxed into
        // create, which ignores it. A null argument throws NullPointerException, and a non-Number
        // throws ClassCastException.
        return ((ReleaseCoroutine) create(((Number) obj).intValue(), (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReleaseCoroutine(owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        owner.listener.gate.release();
        return Unit.INSTANCE;
    }
}
