/*
 * Coroutine body that lists device pairings for the account and keeps only rows that pass two
 * checks. Each row's fields are read into an AndroidAccountPairing, its request bytes are rebuilt
 * with this account id, and its Ed25519 signature is verified against the row's device key. For a
 * verified row, a six-digit code is derived from a SHA-256 hash of the request and the signature
 * and must equal the pairing's sas value. Rows that fail either check are dropped without error.
 */
package app.renbero.sync;

import app.renbero.internal.ListUtils;
import app.renbero.internal.ResultUtils;
import app.renbero.regex.Charsets;

import app.renbero.crypto.Ed25519Keys;

import app.wire.EnvelopeCodec;

import kotlin.collections.builders.ListBuilder;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListDevicePairings extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;
    public final String accountId;

    public ListDevicePairings(final String accountId, final AccountApi client, final Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        return ((ListDevicePairings)this.create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object param, Continuation continuation) {
        return new ListDevicePairings(accountId, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object stepResult) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(stepResult);
        JSONObject response = AccountApi.sendAccountRequest(this.client, "/api/account/devices/pairings", "GET", (JSONObject)null, (String)null, 24);
        JSONArray array = AccountUtils.requireAccountArray(response, "pairings");
        // The capacity is the raw row count; the final list can be shorter because rows may be
        // skipped.
        ListBuilder pairings = new ListBuilder(array.length());
        int i = 0;

        for(int count = array.length(); i < count; ++i) {
            JSONObject row = array.optJSONObject(i);
            // A non-object entry is skipped silently rather than failing the whole listing.
            if (row != null) {
                String pairingId = AccountUtils.requireAccountString(row, "pairingId");
                String deviceKey = AccountUtils.requireAccountString(row, "deviceKey");
                String exchangeKey = AccountUtils.requireAccountString(row, "exchangeKey");
                String label = AccountUtils.requireAccountString(row, "label");
                String platform = AccountUtils.requireAccountString(row, "platform");
                String expectedSas = AccountUtils.requireAccountString(row, "sas");
                long createdAt = AccountUtils.requireAccountLong(row, "createdAt");
                String requestSignature = AccountUtils.requireAccountString(row, "requestSignature");
                AndroidAccountPairing pairing = new AndroidAccountPairing(pairingId, deviceKey, exchangeKey, label, platform, expectedSas, createdAt, requestSignature);
                byte[] requestInfo = EnvelopeCodec.buildDeviceRequest(this.accountId, pairingId, createdAt, deviceKey, exchangeKey, label, platform);
                Ed25519Keys keys = Ed25519Keys.INSTANCE;
                if (keys.verify(AccountUtils.decodeBase64(deviceKey), requestInfo, AccountUtils.decodeBase64(requestSignature))) {
                    byte[] signature = AccountUtils.decodeBase64(requestSignature);
                    MessageDigest digest;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        // sneakyThrow rethrows the checked exception without wrapping it; the
                        // throw keyword only tells the compiler that this path ends here.
                        throw sneakyThrow(e);
                    }
                    // The SAS is the first 8 bytes of SHA-256(prefix || request || 0 || signature), reduced to 6 digits
                    byte[] prefix = "renbero-pairing-sas-v1\0".getBytes(Charsets.UTF_8);
                    digest.update(prefix);
                    digest.update(requestInfo);
                    digest.update((byte)0);
                    digest.update(signature);
                    byte[] result = digest.digest();
                    long value = 0L;

                    for(int k = 0; k < 8; ++k) {
                        // The & 255 mask stops sign extension of negative bytes, and & binds
                        // before |, so each byte fills the low 8 bits after the shift; the first 8
                        // hash bytes become a big-endian 64-bit value.
                        value = value << 8 | (long)result[k] & 255L;
                    }

                    // The unsigned remainder keeps the result in 0..999999 even when the top bit
                    // is set; for example, leading bytes 00 00 00 00 00 0F 42 41 give 1000001,
                    // which becomes "000001" after %06d padding.
                    value = Long.remainderUnsigned(value, 1000000L);
                    String sas = String.format(Locale.ROOT, "%06d", Arrays.copyOf(new Object[]{value}, 1));
                    // A row is kept only when its signature verified and the derived code equals
                    // its stored one.
                    if (sas.equals(pairing.sas)) {
                        pairings.add(pairing);
                    }
                }
            }
        }

        return ListUtils.build(pairings);
    }

    /**
     * The generic cast lets a checked exception be thrown from a method that declares none; the
     * cast is unchecked and erased, so the original exception object reaches the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
