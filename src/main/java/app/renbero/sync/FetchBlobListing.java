/*
 * Suspend lambda that loads the account's blob listing with a GET and turns the JSON reply into an
 * AndroidBlobStatus. The status holds quota, used and reserved bytes, a capped chunk size, the
 * stored blobs and the open uploads. Missing arrays read as empty. Any array entry that is not an
 * object aborts the whole listing with IllegalStateException. Rows keep the order of the reply.
 */
package app.renbero.sync;

import app.renbero.internal.ListUtils;
import app.renbero.internal.ResultKt;

import app.renbero.shared.account.AccountV2Contract;

import kotlin.collections.builders.ListBuilder;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchBlobListing extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;

    public FetchBlobListing(AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        this.client = accountApi;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FetchBlobListing) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchBlobListing(this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
        JSONObject response = AccountApi.request(this.client, "/api/account/blobs", "GET", null, null, 24);
        JSONArray blobs = response.optJSONArray("blobs");
        if (blobs == null) {
            blobs = new JSONArray();
        }
        JSONArray uploads = response.optJSONArray("uploads");
        if (uploads == null) {
            uploads = new JSONArray();
        }
        // quotaBytes and usedBytes are required, while reservedBytes falls back to 0 and
        // maxChunkBytes to 262144.
        long quotaBytes = AccountUtils.requireAccountLong(response, "quotaBytes");
        long usedBytes = AccountUtils.requireAccountLong(response, "usedBytes");
        long reservedBytes = response.optLong("reservedBytes", 0L);
        int maxChunkBytes = response.optInt("maxChunkBytes", 262144);
        // The server-reported chunk size is capped at 262144 bytes.
        int chunkBytes = maxChunkBytes > 262144 ? 262144 : maxChunkBytes;
        // Each list is presized to its source array's length.
        ListBuilder blobRows = new ListBuilder(blobs.length());
        int blobCount = blobs.length();
        for (int index = 0; index < blobCount; index++) {
            JSONObject row = blobs.optJSONObject(index);
            if (row == null) {
                throw new IllegalStateException("invalid blob row");
            }
            String blobId = AccountUtils.requireAccountString(row, "blobId");
            // A row missing byteCount or epoch records 0 for that value; only blobId is mandatory.
            // BlobRecord takes byteCount before blobId.
            long byteCount = row.optLong("byteCount", 0L);
            long epoch = row.optLong("epoch", 0L);
            blobRows.add(new BlobRecord(byteCount, blobId, epoch));
        }
        ListBuilder blobList = ListUtils.build(blobRows);
        ListBuilder uploadRows = new ListBuilder(uploads.length());
        int uploadCount = uploads.length();
        for (int index = 0; index < uploadCount; index++) {
            JSONObject row = uploads.optJSONObject(index);
            if (row == null) {
                throw new IllegalStateException("invalid blob upload row");
            }
            String uploadId = AccountUtils.requireAccountString(row, "uploadId");
            String blobId = AccountUtils.requireAccountString(row, "blobId");
            // Both counts are read as long and cast to int, so a value beyond int range keeps only
            // its low 32 bits.
            int chunkCount = (int) AccountUtils.requireAccountLong(row, "chunkCount");
            int receivedChunks = (int) AccountUtils.requireAccountLong(row, "receivedChunks");
            // expiresAt defaults to 0 when absent, while uploadId, blobId and both counts are
            // required.
            long expiresAt = row.optLong("expiresAt", 0L);
            uploadRows.add(new AndroidBlobUploadRecord(chunkCount, receivedChunks, expiresAt, uploadId, blobId));
        }
        ListBuilder uploadList = ListUtils.build(uploadRows);
        // Arguments are passed as quota, used, reserved and the capped chunk size, followed by the
        // blob list and then the upload list.
        return new AndroidBlobStatus(quotaBytes, usedBytes, reservedBytes, chunkBytes, blobList, uploadList);
    }
}
