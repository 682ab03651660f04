/*
 * Asks the account API to start pairing a new device and returns the six-digit code together with
 * a pairing link. It draws a random pairing id, signs a device request with the identity key,
 * posts it, checks the returned code, validates the three link parts and joins them. invokeSuspend
 * has no suspension point, so one call returns the offer or throws.
 */
package app.renbero.sync;

import app.renbero.crypto.IdentityKeys;

import app.wire.EnvelopeCodec;

import app.wire.Base64UrlChecks;


import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.security.SecureRandom;

import org.json.JSONObject;

public final class PairDeviceCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String accountId;
    public final AccountApi client;
    public final String label;

    /**
     * create rebuilds the block with accountId and label in this parameter order. Both are
     * strings, so swapping them compiles but pairs under the wrong account.
     */
    public PairDeviceCall(String string, String string2, AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
        this.accountId = string;
        this.label = string2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Each invoke runs a fresh copy made by create, so state from an earlier run is never
        // reused.
        return ((PairDeviceCall)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new PairDeviceCall(this.accountId, this.label, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            // A 16-byte random nonce becomes the pairing id. The later 22-character check fits it,
            // because 16 bytes are 128 bits and unpadded base64url needs 22 six-bit characters to
            // hold them.
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            String pairingId = AccountUtils.encodeBase64(nonce);
            long l = System.currentTimeMillis();
            String string = this.client.getSigningPublicKey();
            IdentityKeys identityKeys = this.client.identityKeys;
            String string2 = AccountUtils.encodeBase64(identityKeys.staticPublicKey());
            // The signed request is built from the same pairingId, timestamp, keys, label and
            // platform that go into the JSON body below.
            String string3 = AccountUtils.encodeBase64(identityKeys.signWithIdentity(EnvelopeCodec.buildDeviceRequest(this.accountId, pairingId, l, string, string2, this.label, "Android")));
            JSONObject jSONObject = new JSONObject().put("pairingId", (Object)pairingId).put("deviceKey", (Object)string).put("exchangeKey", (Object)string2).put("signature", (Object)string3).put("label", (Object)this.label).put("platform", (Object)"Android").put("createdAt", l);
            String sas = AccountUtils.requireAccountString(AccountApi.sendAccountRequest$default(this.client, "/api/account/devices/pair/request", "POST", jSONObject, null, 24), "sas");
            // The pairing code must be exactly six digits.
            boolean bl = sas.length() == 6;
            if (bl) {
                // Example: "042917" passes, "04291a" fails at index 5, and "12345" never enters
                // the loop. Character.isDigit also accepts non-ASCII Unicode digits.
                for (int i = 0; i < sas.length(); ++i) {
                    if (!Character.isDigit(sas.charAt(i))) {
                        bl = false;
                        break;
                    }
                }
            }
            if (bl) {
                String accountId = this.accountId;
                // These format checks run after the request has been sent. Failing one throws
                // IllegalArgumentException with "Failed requirement.".
                if (!Base64UrlChecks.isBase64UrlOfLength(22, accountId)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!Base64UrlChecks.isBase64UrlOfLength(22, pairingId)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // 86 characters is the unpadded base64url length of 64 bytes.
                if (!Base64UrlChecks.isBase64UrlOfLength(86, string3)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String pairingLink = new StringBuilder("renbero-account-pair-v1:").append(accountId).append(":").append(pairingId).append(":").append(string3).toString();
                return new AndroidAccountPairingOffer(sas, pairingLink);
            }
            throw new IllegalArgumentException("invalid pairing code");
        } catch (Throwable thrown) {
            // Every failure, including the IllegalArgumentExceptions above and any from the
            // request, leaves with its original type.
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
