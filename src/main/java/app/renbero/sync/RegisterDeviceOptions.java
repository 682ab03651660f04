/*
 * First step of registering this device on the account. It POSTs the device's signing key, its
 * static public key as Base64 "exchangeKey", the caller's label and the fixed platform "Android"
 * to the registration options endpoint. It returns the server's challenge id and challenge as a
 * DeviceChallenge, which RegisterDeviceVerify needs for the second step.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class RegisterDeviceOptions extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super DeviceChallenge>, Object> {
    public final AccountApi client;

    public final String label;

    public RegisterDeviceOptions(String label, AccountApi client, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.label = label;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super DeviceChallenge> continuation) {
        return ((RegisterDeviceOptions) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new RegisterDeviceOptions(label, client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            AccountApi accountApi = client;
            JSONObject deviceKey = new JSONObject().put("deviceKey", accountApi.getSigningPublicKey());
            String base64 = AccountUtils.encodeBase64(accountApi.identityKeys.staticPublicKey());
            // The label is sent raw here, while RegisterDeviceVerify signs it only after
            // normalizeLabel, so both steps should be given the same label.
            JSONObject body = deviceKey.put("exchangeKey", base64).put("label", this.label).put("platform", "Android");
            JSONObject res = AccountApi.request(accountApi, "/api/account/devices/register-v2/options", "POST", body, null, 24);
            // Both challengeId and challenge must be present strings, or the call fails before a
            // DeviceChallenge exists.
            return new DeviceChallenge(AccountUtils.requireAccountString(res, "challengeId"), AccountUtils.requireAccountString(res, "challenge"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
