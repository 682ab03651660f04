/*
 * Suspend lambda whose single step rethrows a failed resume result and otherwise calls the app's
 * onBluetoothEnabled, returning whatever that call returns. invoke builds a fresh instance through
 * create, bound to the same app and the new continuation, and runs it at once with Unit as the
 * result.
 */
package app.renbero.dispatch;

import app.renbero.RenbeRoApp;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ShutdownCoroutine extends SuspendLambda implements Function2 {
    public final RenbeRoApp this$0;

    public ShutdownCoroutine(RenbeRoApp renbeRoApp, Continuation continuation) {
        super(2, continuation);
        this$0 = renbeRoApp;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        return this.this$0.onBluetoothEnabled();
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShutdownCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new ShutdownCoroutine(this.this$0, continuation);
    }
}
