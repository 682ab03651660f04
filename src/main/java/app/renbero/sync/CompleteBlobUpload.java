/*
 * Suspend lambda that finalizes a chunked blob upload by posting its uploadId to the account
 * server. The reply must carry blobId and status strings, status must be exactly complete, and
 * byteCount must be present. The three values become a BlobCompletion. Any failure propagates
 * unchanged through the unchecked rethrow helper.
 */
package app.renbero.sync;

import app.renbero.internal.ResultKt;

import app.renbero.shared.account.AccountV2Contract;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONObject;

public final class CompleteBlobUpload extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;
    public final String uploadId;

    /**
     * Parameters come in the order uploadId then client, and create passes them in that same
     * order.
     */
    public CompleteBlobUpload(String uploadId, AccountApi client, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.uploadId = uploadId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CompleteBlobUpload) create((CoroutineScope) obj, (Continuation) obj2)).
                invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CompleteBlobUpload(this.uploadId, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
            JSONObject request = new JSONObject().put("uploadId", this.uploadId);
            JSONObject response = AccountApi.request(this.client, "/api/account/blobs/complete", "POST",
                    request, null, 24);
            String blobId = AccountUtils.requireAccountString(
                    response, "blobId");
            String status = AccountUtils.requireAccountString(
                    response, "status");
            // Status is checked before byteCount is read, so a reply whose status is pending fails
            // here even when byteCount is absent. On success the stored status is always complete.
            if (!status.equals("complete")) {
                throw new IllegalArgumentException("blob upload did not complete");
            }
            long byteCount = AccountUtils.requireAccountLong(response, "byteCount");
            return new BlobCompletion(blobId, byteCount, status);
        } catch (Throwable thrown) {
            // T resolves to RuntimeException at this call, which lets a checked exception escape
            // unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
