/*
 * Coroutine body that posts a signed device-root transfer request and returns the parsed device
 * list. The envelope is built from the account id, this client's signing key, the target key and
 * the current time, and is signed before the request is sent. create copies the captured values
 * into a new instance, and invoke runs it at once with Unit.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.wire.EnvelopeCodec;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONObject;

public final class TransferRootCall extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AccountApi client;
    public final String accountId;
    public final String targetDeviceKey;

    public TransferRootCall(String accountId, String targetDeviceKey, AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
        this.accountId = accountId;
        this.targetDeviceKey = targetDeviceKey;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Arguments go in constructor order (account id, target key, then client), which differs
        // from the field order.
        return new TransferRootCall(this.accountId, this.targetDeviceKey, this.client, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TransferRootCall) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            // One timestamp feeds both the signed envelope and the issuedAt field, so the two
            // always carry the same value.
            long currentTimeMillis = System.currentTimeMillis();
            String signerDeviceKey = this.client.getSigningPublicKey();
            // All three ids pass through requireBase64Url before the envelope is built or anything
            // is signed.
            EnvelopeCodec.requireBase64Url(22, this.accountId);
            EnvelopeCodec.requireBase64Url(43, signerDeviceKey);
            EnvelopeCodec.requireBase64Url(43, this.targetDeviceKey);
            // The field order and the "renbero-device-root-transfer-v1" label set the exact bytes
            // that get signed. Changing either one changes the signature.
            byte[] envelope = EnvelopeCodec.joinAndEncode("renbero-device-root-transfer-v1", new String[]{this.accountId, signerDeviceKey, this.targetDeviceKey, EnvelopeCodec.toNonNegativeString(currentTimeMillis)});
            // The body carries the same target key, signer key and timestamp that went into the
            // envelope, plus the identity signature over it, encoded with
            // AccountUtils.encodeBase64.
            return AccountApi.parseDevices(this.client, AccountApi.sendAccountRequest(this.client, "/api/account/devices/transfer-root", "POST", new JSONObject().put("targetDeviceKey", this.targetDeviceKey).put("signerDeviceKey", signerDeviceKey).put("signature", AccountUtils.encodeBase64(this.client.identity.signWithIdentity(envelope))).put("issuedAt", currentTimeMillis), (String) null, 24));
        } catch (Throwable thrown) {
            // sneakyThrow passes any throwable through unwrapped, and the throw keyword only marks
            // this branch as ending.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
