/*
 * Suspend lambda that asks the account server to cancel a pending reset, sending an empty JSON
 * body by POST. It completes with Unit only when the reply confirms the cancel. The request goes
 * through the static AccountApi.request, and its JSONObject result is read at once.
 */
package app.renbero.sync;

import app.renbero.internal.ResultKt;

import app.renbero.shared.account.AccountV2Contract;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONObject;

public final class CancelAccountReset extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;

    public CancelAccountReset(AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance bound to the same client and the given continuation,
        // then runs it, so one lambda object can be invoked repeatedly.
        return ((CancelAccountReset) create((CoroutineScope) obj, (Continuation) obj2)).
                invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CancelAccountReset(this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
        JSONObject jSONObject = new JSONObject();
        // A missing or false cancelled flag counts as not cancelled, because optBoolean defaults
        // to false.
        boolean z = AccountApi.request(this.client, "/api/account/reset/cancel", "POST", jSONObject, null, 24)
                .optBoolean("cancelled", false);
        // An unconfirmed cancel fails with an IllegalArgumentException carrying a fixed message
        // rather than returning a result.
        if (!z) {
            throw new IllegalArgumentException("\u0421\u0431\u0440\u043e\u0441 \u043d\u0435 \u0431\u044b\u043b \u043e\u0442\u043c\u0435\u043d\u0451\u043d");
        }
        return Unit.INSTANCE;
    }
}
