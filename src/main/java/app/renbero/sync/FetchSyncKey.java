/*
 * Coroutine body that fetches the account's sync key and checks it before returning it. It sends a
 * GET to the sync-key endpoint; when a syncKey object is present, it rebuilds the envelope from
 * its fields and verifies its Ed25519 signature over a payload that includes this account id. The
 * result is an AccountSyncKeyState holding the top-level epoch and either the verified envelope or
 * null.
 */
package app.renbero.sync;

import app.account.crypto.AccountContextInfo;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.internal.ResultUtils;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class FetchSyncKey extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;
    public final String accountId;

    public FetchSyncKey(final String accountId, final AccountApi client, final Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        // Each call builds a fresh instance through create and starts it with Unit, so every run
        // gets its own continuation.
        return ((FetchSyncKey)this.create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object param, Continuation continuation) {
        return new FetchSyncKey(accountId, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object stepResult) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(stepResult);
        AccountSyncKeyEnvelope syncKey = null;
        JSONObject result = AccountApi.sendAccountRequest(this.client, "/api/account/sync-key", "GET", (JSONObject)null, (String)null, 24);
        JSONObject syncKeyObject = result.optJSONObject("syncKey");
        // An absent syncKey is not an error; the method still returns a state, with a null
        // envelope.
        if (syncKeyObject != null) {
            long epoch = AccountUtils.requireAccountLong(syncKeyObject, "epoch");
            long version = AccountUtils.requireAccountLong(syncKeyObject, "version");
            String deviceKey = AccountUtils.requireAccountString(syncKeyObject, "deviceKey");
            String iv = AccountUtils.requireAccountString(syncKeyObject, "iv");
            String ciphertext = AccountUtils.requireAccountString(syncKeyObject, "ciphertext");
            String signature = AccountUtils.requireAccountString(syncKeyObject, "signature");
            long createdAt = AccountUtils.requireAccountLong(syncKeyObject, "createdAt");
            AccountSyncKeyEnvelope envelope = new AccountSyncKeyEnvelope(epoch, version, createdAt, deviceKey, iv, ciphertext, signature);
            byte[] context = AccountContextInfo.authInfo;
            // The payload binds epoch, version, createdAt, the account id, the device key, the iv
            // and the ciphertext, so an envelope signed for another account, or with any of these
            // altered, fails the check below.
            byte[] signedPayload = AccountContextInfo.buildSyncKeyInfo(epoch, version, createdAt, this.accountId, deviceKey, iv, ciphertext);
            // The envelope must be signed by the device key it names
            if (!Ed25519Keys.INSTANCE.verify(AccountUtils.decodeBase64(deviceKey), signedPayload, AccountUtils.decodeBase64(signature))) {
                throw new IllegalArgumentException("sync key envelope signature is invalid");
            }

            syncKey = envelope;
        }

        // This epoch comes from the top level of the response, not from the envelope, and is read
        // even when no key is present.
        long epoch = AccountUtils.requireAccountLong(result, "epoch");
        return new AccountSyncKeyState(epoch, syncKey);
    }
}
