/*
 * Sends a 32-byte auth key to the account API to set the password and finishes with Unit once the
 * reply confirms it. The key is checked and base64-encoded with kdfVersion 1, and any other reply
 * throws. There is no suspension point, so one invokeSuspend call completes or throws.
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

public final class SetPasswordCall
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final byte[] $authKey;
    public final AccountApi this$0;

    public SetPasswordCall(byte[] byArray, AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.$authKey = byArray;
        this.this$0 = accountApi;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new SetPasswordCall(this.$authKey, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // invoke runs a fresh copy and always returns Unit, discarding what invokeSuspend returns;
        // a failure still propagates as an exception.
        SetPasswordCall call = (SetPasswordCall)this.create((CoroutineScope)object, (Continuation)object2);
        Unit unit = Unit.INSTANCE;
        call.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            byte[] authKey = this.$authKey;
            // The length check runs before any request, so a 31- or 33-byte key throws here and
            // nothing is sent.
            if (authKey.length != 32) {
                throw new IllegalArgumentException("invalid auth key");
            }
            JSONObject request = new JSONObject().put("authKey", (Object)AccountUtils.encodeBase64(authKey)).put("kdfVersion", 1);
            JSONObject response = AccountApi.sendAccountRequest$default(this.this$0, "/api/account/password/set", "POST", request, null, 16);
            // optBoolean falls back to false when passwordSet is absent, so a reply without it
            // throws the escaped message.
            if (response.optBoolean("passwordSet", false)) {
                return Unit.INSTANCE;
            }
            throw new IllegalArgumentException("\u041f\u0430\u0440\u043e\u043b\u044c \u043d\u0435 \u0431\u044b\u043b \u043f\u0440\u0438\u043d\u044f\u0442 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
