/*
 * Coroutine body that logs the account out on the server and then clears both locally stored
 * session tokens. The outcome of the server call becomes the boolean result, but the token
 * clearing does not depend on it.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.coroutines.Continuation;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class Logout extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the value passed to create, which invokeSuspend casts back to a CoroutineScope;
     * nothing else reads it.
     */
    public Object scope;
    public final AccountApi client;

    public Logout(final AccountApi client, final Continuation continuation) {
        super(2, continuation);
        this.client = client;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        return ((Logout)this.create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        Logout logout = new Logout(this.client, continuation);
        logout.scope = value;
        return logout;
    }

    @Override
    public final Object invokeSuspend(Object stepResult) {
        CoroutineScope coroutineScope = (CoroutineScope)this.scope;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(stepResult);

        // Any Throwable from the POST is captured as a failure value instead of escaping, so the
        // clearing steps below always run.
        Object response;
        try {
            response = AccountApi.sendAccountRequest(this.client, "/api/account/logout", "POST", new JSONObject(), (String)null, 24);
        } catch (Throwable e) {
            response = ResultUtils.createFailure(e);
        }

        // True only when the request returned without throwing.
        boolean ok = !(response instanceof Result.Failure);
        // Local session tokens are cleared even when the server call failed
        AccountApi api = this.client;
        api.identityKeys.clearAccountSessionToken();
        api.identityKeys.clearAccountDeviceSessionToken();
        return ok;
    }
}
