/*
 * Starts account registration. It posts the display name, both identity public keys, the label and
 * the platform, then returns the ceremony id, account id, challenge and full publicKey JSON from
 * the reply. There is no suspension point, so one invokeSuspend call finishes the work or throws.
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

public final class RegisterAccountCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;
    public final String displayName;
    public final String label;

    /**
     * create passes displayName and then label back in this order. Both are strings, so a swap
     * would compile and register the account under the label.
     */
    public RegisterAccountCall(String string, String string2, AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
        this.displayName = string;
        this.label = string2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((RegisterAccountCall)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new RegisterAccountCall(this.displayName, this.label, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            // The keys are read fresh from identityKeys on each run and sent base64-encoded, with
            // the platform fixed to "Android".
            JSONObject request = new JSONObject().put("displayName", (Object)this.displayName).put("deviceKey", (Object)AccountUtils.encodeBase64(this.client.identityKeys.signingPublicKey())).put("exchangeKey", (Object)AccountUtils.encodeBase64(this.client.identityKeys.staticPublicKey())).put("label", (Object)this.label).put("platform", (Object)"Android");
            JSONObject response = AccountApi.sendAccountRequest$default(this.client, "/api/account/register/options", "POST", request, null, 24);
            JSONObject publicKey = AccountUtils.requireAccountObject(response, "publicKey");
            String ceremonyId = AccountUtils.requireAccountString(response, "ceremonyId");
            String accountId = AccountUtils.requireAccountString(response, "accountId");
            // challenge is read from inside publicKey, not from the top-level response, so
            // publicKey must be extracted first.
            String challenge = AccountUtils.requireAccountString(publicKey, "challenge");
            // The whole publicKey object is serialized, so this string still contains the
            // challenge read above.
            String publicKeyJson = publicKey.toString();
            return new AndroidRegistrationCeremony(ceremonyId, accountId, challenge, publicKeyJson);
        } catch (Throwable thrown) {
            // Any failure, whether from the request or from a required field, leaves unchanged.
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
