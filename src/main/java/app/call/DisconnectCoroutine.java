/*
 * Suspend lambda taking a DisconnectCause that disconnects the owner's listener gate. invoke
 * builds a fresh instance through create and runs it straight away. invokeSuspend never suspends
 * and returns Unit once owner.listener.gate.disconnect() returns.
 */
package app.call;

import app.renbero.internal.ResultUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.telecom.DisconnectCause;

public final class DisconnectCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final CallAudioManager owner;

    public DisconnectCoroutine(CallAudioManager owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to DisconnectCause, so any other type throws
        // ClassCastException. create then drops the cause, so the body never sees it.
        return ((DisconnectCoroutine) create((DisconnectCause) obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DisconnectCoroutine(owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        owner.listener.gate.disconnect();
        return Unit.INSTANCE;
    }
}
