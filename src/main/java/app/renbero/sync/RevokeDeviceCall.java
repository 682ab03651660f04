/*
 * Revokes a device on the account. It signs the account id, the target device key and the current
 * time with the identity key, posts that signature with both device keys and the time, and returns
 * the device list parsed from the reply. There is no suspension point, so one invokeSuspend call
 * completes or throws.
 */
package app.renbero.sync;

import app.wire.EnvelopeCodec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class RevokeDeviceCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String accountId;
    public final AccountApi client;
    public final String deviceKey;

    /**
     * accountId comes before deviceKey here and in create. Both are strings, so a swap compiles
     * and revokes with the wrong values.
     */
    public RevokeDeviceCall(String string, String string2, AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
        this.accountId = string;
        this.deviceKey = string2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((RevokeDeviceCall)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new RevokeDeviceCall(this.accountId, this.deviceKey, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            String[] parts = new String[3];
            long l = System.currentTimeMillis();
            String string = this.client.getSigningPublicKey();
            String string2 = this.accountId;
            parts[0] = string2;
            String deviceKey = this.deviceKey;
            parts[1] = deviceKey;
            // Both ids are format-checked before any request: 22 characters for the account id and
            // 43 for the device key, which is 32 bytes in unpadded base64url.
            EnvelopeCodec.requireBase64Url(22, string2);
            EnvelopeCodec.requireBase64Url(43, deviceKey);
            parts[2] = EnvelopeCodec.toNonNegativeString(l);
            // The domain string and the three parts, in this order, form the signed payload.
            // issuedAt below reuses the same timestamp, so the body and the signature agree.
            byte[] payload = EnvelopeCodec.joinAndEncode("renbero-device-revocation-v1", parts);
            // signerDeviceKey is the client's signing public key, separate from deviceKey, the
            // device being revoked.
            JSONObject request = new JSONObject().put("deviceKey", (Object)deviceKey).put("signerDeviceKey", (Object)string).put("signature", (Object)AccountUtils.encodeBase64(this.client.identityKeys.signWithIdentity(payload))).put("issuedAt", l);
            JSONObject response = AccountApi.sendAccountRequest$default(this.client, "/api/account/devices/revoke", "POST", request, null, 24);
            return AccountApi.access$parseDevices(this.client, response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
