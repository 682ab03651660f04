/*
 * Asks the account API to send a login code to an email address and returns the request id
 * together with its expiry. The address is normalized first, and the reply must carry requestId
 * and expiresAt. There is no suspension point, so the block finishes in one invokeSuspend call.
 */
package app.renbero.sync;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class RequestEmailCodeCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;
    public final String email;

    public RequestEmailCodeCall(String string, AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.email = string;
        this.client = accountApi;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((RequestEmailCodeCall)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new RequestEmailCodeCall(this.email, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object jSONObject) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(jSONObject);
            // The purpose sent is always "login", which is a member of this two-item set, so the
            // check passes and the request goes ahead.
            if (kotlin.collections.SetsKt.setOf(new String[]{"login", "reset"}).contains("login")) {
                String string = AccountUtils.normalizeEmail(this.email);
                // A null from normalizeEmail throws the escaped message below, and no request is
                // sent.
                if (string != null) {
                    // The parameter, already checked by throwOnFailure, is reused to hold the
                    // request body here and the server response on the next line.
                    jSONObject = new JSONObject().put("email", (Object)string).put("purpose", (Object)"login");
                    jSONObject = AccountApi.sendAccountRequest$default(this.client, "/api/account/email/request-code", "POST", (JSONObject)jSONObject, null, 24);
                    string = AccountUtils.requireAccountString((JSONObject)jSONObject, "requestId");
                    long l = AccountUtils.requireAccountLong((JSONObject)jSONObject, "expiresAt");
                    // The argument order is expiresAt, then requestId.
                    return new AndroidAccountEmailChallenge(l, string);
                }
                throw new IllegalArgumentException("\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441 \u043f\u043e\u0447\u0442\u044b");
            }
            throw new IllegalArgumentException("invalid email code purpose");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
