/*
 * Coroutine body that verifies an authentication ceremony by posting the ceremony id and the
 * validated credential to the verify endpoint, then returning the parsed account state. create
 * copies the captured client, ceremony and credential into a new instance, and invoke runs that
 * instance at once with Unit. Any throwable raised along the way leaves unchanged through
 * sneakyThrow.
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

public final class AuthenticateVerifyCall extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AccountApi client;
    public final AuthenticationCeremony ceremony;
    public final String credential;

    public AuthenticateVerifyCall(AccountApi accountApi, AuthenticationCeremony authenticationCeremony, String credential, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
        this.ceremony = authenticationCeremony;
        this.credential = credential;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AuthenticateVerifyCall(this.client, this.ceremony, this.credential, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AuthenticateVerifyCall) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            // The credential goes through validateCredential first, and its return value, not the
            // raw string, is what gets posted. The trailing null and 24 match the status call.
            return AccountApi.parseAccountState(this.client, AccountApi.sendAccountRequest(this.client, "/api/account/authenticate/verify", "POST", new JSONObject().put("ceremonyId", this.ceremony.ceremonyId).put("credential", AccountApi.validateCredential(this.client, this.credential)), (String) null, 24));
        } catch (Throwable thrown) {
            // sneakyThrow never returns. The throw keyword only marks this branch as ending, and
            // the original throwable, not a wrapper, reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
