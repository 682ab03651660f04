/*
 * Opens a device session through a challenge-response exchange and yields the account's storage
 * epoch. It first POSTs this device's signing key to the session options endpoint. It then checks
 * that the challenge was issued for the same key and signs a four-field canonical record with the
 * identity key. Finally it POSTs the signature to the verify endpoint. The two requests must
 * happen in this order, because the signed record needs the challengeId and challenge from the
 * first reply.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;
import app.wire.EnvelopeCodec;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class DeviceSessionVerify extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Long>, Object> {
    public final AccountApi client;

    public final String accountId;

    public DeviceSessionVerify(String accountId, AccountApi client, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Long> continuation) {
        return ((DeviceSessionVerify) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DeviceSessionVerify(accountId, client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            AccountApi accountApi = client;
            String signingPublicKey = accountApi.getSigningPublicKey();
            JSONObject challenge = new JSONObject().put("deviceKey", signingPublicKey);
            JSONObject res = AccountApi.request(client, "/api/account/devices/session/options", "POST", challenge, null, 24);
            // Stops before signing when the returned deviceKey differs from this device's key, so
            // the device never signs a challenge meant for another device.
            if (!AccountUtils.requireAccountString(res, "deviceKey").equals(signingPublicKey)) {
                throw new IllegalArgumentException("device challenge belongs to another device");
            }
            // The signed order is account id, challenge id, device key, challenge, and changing it
            // changes the payload. The fields are filled before the checks below, but nothing is
            // signed until all four checks pass.
            String[] fields = new String[4];
            final String challengeId = AccountUtils.requireAccountString(res, "challengeId");
            final String challengeStr = AccountUtils.requireAccountString(res, "challenge");
            final String accountId = this.accountId;
            fields[0] = accountId;
            fields[1] = challengeId;
            fields[2] = signingPublicKey;
            fields[3] = challengeStr;
            Intrinsics.checkNotNullParameter(accountId, "accountId");
            EnvelopeCodec.requireBase64Url(22, accountId);
            EnvelopeCodec.requireBase64Url(22, challengeId);
            EnvelopeCodec.requireBase64Url(43, signingPublicKey);
            EnvelopeCodec.requireBase64Url(43, challengeStr);
            // joinAndEncode binds the four fields under the device-session domain string, so the
            // same fields signed for another purpose give a different payload.
            byte[] payload = EnvelopeCodec.joinAndEncode("renbero-device-session-v1", fields);
            // The verify body carries the challenge id, device key and Base64 signature. The
            // account id goes to the server only through the signed payload.
            JSONObject signature = new JSONObject().put("challengeId", challengeId).put("deviceKey", signingPublicKey).put("signature", AccountUtils.encodeBase64(accountApi.identityKeys.signWithIdentity(payload)));
            JSONObject res2 = AccountApi.request(client, "/api/account/devices/session/verify", "POST", signature, null, 24);
            // storageEpoch is read as a required long and boxed to match the Long result type.
            final Long l = new Long(AccountUtils.requireAccountLong(res2, "storageEpoch"));
            return l;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
