/*
 * Second step of device registration, answering the challenge from RegisterDeviceOptions. It
 * checks the auth key length and builds an eight-field canonical record of account, challenge,
 * time, both public keys, label and platform. It signs that record with the identity key and POSTs
 * the signature with the auth key to the verify endpoint. The reply must carry a known role, and
 * it becomes an AccountRegistration with the device list that AccountApi.parseDevices builds from
 * the same response.
 */
package app.renbero.sync;

import app.account.crypto.AccountContextInfo;
import app.renbero.crypto.IdentityKeys;
import app.renbero.internal.ResultUtils;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class RegisterDeviceVerify extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super AccountRegistration>, Object> {
    public final byte[] authKey;

    public final String accountId;

    public final DeviceChallenge challenge;

    public final AccountApi client;

    public final String label;

    public RegisterDeviceVerify(byte[] authKey, String accountId, DeviceChallenge challenge, AccountApi client, String label, Continuation continuation) {
        super(2, continuation);
        this.authKey = authKey;
        this.accountId = accountId;
        this.challenge = challenge;
        this.client = client;
        this.label = label;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super AccountRegistration> continuation) {
        return ((RegisterDeviceVerify) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new RegisterDeviceVerify(authKey, accountId, challenge, client, label, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            byte[] authKey = this.authKey;
            // Only a 32-byte auth key is accepted. A 16- or 64-byte key throws before any signing
            // or request.
            if (authKey.length != 32) {
                throw new IllegalArgumentException("invalid auth key");
            }
            // The signed order is account id, challenge id, challenge, creation time, signing key,
            // exchange key, label, platform, and changing it changes the payload.
            String[] fields = new String[8];
            // The clock is read once, so the signed timestamp in fields[3] and the body's
            // createdAt are the same value.
            long currentTimeMillis = System.currentTimeMillis();
            byte[] authInfo = AccountContextInfo.authInfo;
            DeviceChallenge challenge = this.challenge;
            String challengeId = challenge.challengeId;
            String challengeStr = challenge.challenge;
            AccountApi client = this.client;
            String signingPublicKey = client.getSigningPublicKey();
            IdentityKeys identityKeys = client.identityKeys;
            String base64 = AccountUtils.encodeBase64(identityKeys.staticPublicKey());
            final String accountId = this.accountId;
            fields[0] = accountId;
            fields[1] = challengeId;
            fields[2] = challengeStr;
            // The null checks and format checks run after some fields are filled but before
            // anything is signed, so a bad id or key fails locally.
            Intrinsics.checkNotNullParameter(accountId, "accountId");
            String label = this.label;
            Intrinsics.checkNotNullParameter(label, "label");
            AccountContextInfo.requireBase64UrlField(22, accountId);
            AccountContextInfo.requireBase64UrlField(22, challengeId);
            AccountContextInfo.requireBase64UrlField(43, challengeStr);
            fields[3] = AccountContextInfo.nonNegativeString(currentTimeMillis);
            fields[4] = signingPublicKey;
            fields[5] = base64;
            AccountContextInfo.requireBase64UrlField(43, signingPublicKey);
            AccountContextInfo.requireBase64UrlField(43, base64);
            // Label and platform are normalized the same way before signing. The body below does
            // not repeat them, so they reach the server only through the signature.
            fields[6] = AccountContextInfo.normalizeLabel(label);
            fields[7] = AccountContextInfo.normalizeLabel("Android");
            byte[] payload = AccountContextInfo.encodeFields("renbero-account-v2-device-register-v1", fields);
            // The body holds the challenge id, the Base64 signature, the creation time and the
            // Base64 auth key.
            JSONObject body = new JSONObject().put("challengeId", challenge.challengeId).put("signature", AccountUtils.encodeBase64(identityKeys.signWithIdentity(payload))).put("createdAt", currentTimeMillis).put("authKey", AccountUtils.encodeBase64(authKey));
            JSONObject res = AccountApi.request(client, "/api/account/devices/register-v2/verify", "POST", body, null, 16);
            String roleStr = AccountUtils.requireAccountString(res, "role");
            // Only "root" and "member" are accepted as roles. Anything else throws, even though
            // the server has already answered the verify request.
            if (!SetsKt.setOf(new String[]{"root", "member"}).contains(roleStr)) {
                throw new IllegalArgumentException("invalid device role");
            }
            // A reply without "registered" counts as false.
            return new AccountRegistration(roleStr, res.optBoolean("registered", false), AccountApi.parseDevices(client, res));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
