/*
 * Coroutine body that fetches the account status once and returns the parsed account state. create
 * builds a fresh copy bound to the same AccountApi, and invoke runs that copy straight away with
 * Unit.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONObject;

public final class AccountStatusCall extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AccountApi client;

    public AccountStatusCall(AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AccountStatusCall(this.client, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AccountStatusCall) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A resume value that carries a failure is rethrown here, before any request is made.
        ResultUtils.throwOnFailure(obj);
        // Sends a GET with a null JSON body and a null final string, and passes whatever
        // sendAccountRequest returns straight to parseAccountState.
        return AccountApi.parseAccountState(this.client, AccountApi.sendAccountRequest(this.client, "/api/account/status", "GET", (JSONObject) null, (String) null, 24));
    }
}
