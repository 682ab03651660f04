/*
 * Opens a chunked blob upload on the account server as a one-shot suspend block. invoke clones the
 * captured arguments through create and runs invokeSuspend with Unit. That method checks the ids,
 * key and hash locally and signs an eight-field canonical record with the device identity key. It
 * then POSTs the upload request and turns the reply into an AndroidBlobUploadTicket. Any failure
 * is rethrown unchanged, so callers see the original exception type.
 */
package app.renbero.sync;

import app.account.crypto.AccountContextInfo;
import app.renbero.crypto.IdentityKeys;
import app.renbero.internal.ResultUtils;
import app.renbero.regex.StringUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class BlobUploadStart extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super AndroidBlobUploadTicket>, Object> {
    public final AccountApi client;

    public final String accountId;

    public final String blobId;

    public final long epoch;

    public final long expectedBytes;

    public final int chunkCount;

    public final String cipherHash;

    public final long createdAt;

    public BlobUploadStart(AccountApi client, String accountId, String blobId, long epoch, long expectedBytes, int chunkCount, String cipherHash, long createdAt, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.accountId = accountId;
        this.blobId = blobId;
        this.epoch = epoch;
        this.expectedBytes = expectedBytes;
        this.chunkCount = chunkCount;
        this.cipherHash = cipherHash;
        this.createdAt = createdAt;
    }

    /**
     * Each call builds a fresh instance through create, so repeated invocations never share
     * progress.
     */
    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super AndroidBlobUploadTicket> continuation) {
        BlobUploadStart blobUploadStart = (BlobUploadStart) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        return blobUploadStart.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        String str = this.cipherHash;
        long createdAt = this.createdAt;
        return new BlobUploadStart(client, accountId, blobId, epoch, expectedBytes, chunkCount, str, createdAt, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            AccountApi client = this.client;
            String signingPublicKey = client.getSigningPublicKey();
            IdentityKeys identityKeys = client.identityKeys;
            byte[] authInfo = AccountContextInfo.authInfo;
            String accountId = this.accountId;
            Intrinsics.checkNotNullParameter(accountId, "accountId");
            String blobId = this.blobId;
            Intrinsics.checkNotNullParameter(blobId, "blobId");
            String cipherHash = this.cipherHash;
            int chunkCount = this.chunkCount;
            // Checked before anything is signed or sent, so a chunkCount of 0 or less fails
            // without any network call.
            if (chunkCount < 1) {
                throw new IllegalArgumentException("chunk count must be positive");
            }
            // The id, signing key and later the cipher hash are format-checked with
            // requireBase64UrlField before signing, so a malformed value fails locally rather than
            // in the request.
            AccountContextInfo.requireBase64UrlField(22, accountId);
            AccountContextInfo.requireBase64UrlField(43, signingPublicKey);
            AccountContextInfo.requireBase64UrlField(22, blobId);
            // The signature covers exactly these eight strings in this order: account id, signing
            // key, blob id, epoch, expected bytes, chunk count, cipher hash and creation time.
            // Reordering them or changing how a number becomes text yields a different signed
            // payload.
            String[] fields = new String[8];
            fields[0] = accountId;
            fields[1] = signingPublicKey;
            fields[2] = blobId;
            long epoch = this.epoch;
            fields[3] = AccountContextInfo.toWireString(epoch);
            long expectedBytes = this.expectedBytes;
            String expectedBytesStr = AccountContextInfo.toWireString(expectedBytes);
            String chunkCountStr = String.valueOf(chunkCount);
            AccountContextInfo.requireBase64UrlField(43, cipherHash);
            long createdAt = this.createdAt;
            fields[4] = expectedBytesStr;
            fields[5] = chunkCountStr;
            fields[6] = cipherHash;
            fields[7] = AccountContextInfo.nonNegativeString(createdAt);
            // The fields are joined by encodeFields under the blob-upload domain string, signed
            // with the identity key and then Base64-encoded for the request body.
            String signature = AccountUtils.encodeBase64(identityKeys.signWithIdentity(
                    AccountContextInfo.encodeFields("renbero-account-v2-blob-upload-v1", fields)));
            // The body sends epoch, sizes and createdAt as JSON numbers, while the signature was
            // made over their wire strings. The account id and signing key are not in the body;
            // they enter the request only through the signature.
            JSONObject body = new JSONObject().put("blobId", blobId).put("epoch", epoch).put("expectedBytes", expectedBytes)
                    .put("chunkCount", chunkCount).put("cipherHash", cipherHash).put("signature", signature).put("createdAt", createdAt);
            JSONObject res = AccountApi.request(this.client, "/api/account/blobs/uploads", "POST", body, null, 24);
            final String status = AccountUtils.requireAccountString(res, "status");
            final String uploadIdRaw = res.optString("uploadId");
            // optString yields an empty string for a missing key, so an absent or blank uploadId
            // becomes null in the ticket.
            String uploadId = StringUtils.isBlank(uploadIdRaw) ? null : uploadIdRaw;
            String blobIdStr = AccountUtils.requireAccountString(res, "blobId");
            // Only "pending" and "complete" are accepted. Any other status throws, even though the
            // server has already handled the request.
            if (!status.equals("pending") && !status.equals("complete")) {
                throw new IllegalArgumentException("unknown blob upload status");
            }
            // If the reply omits chunkCount, the ticket keeps the count that was requested.
            final int resChunkCount = res.optInt("chunkCount", chunkCount);
            int maxChunkBytes = res.optInt("maxChunkBytes", 262144);
            // The server's chunk size is capped at 262144. An absent field gives 262144, 1048576
            // becomes 262144, and 65536 is kept as it is.
            final int maxChunkBytes2 = maxChunkBytes > 262144 ? 262144 : maxChunkBytes;
            // A missing expiresAt becomes 0.
            long expiresAt = res.optLong("expiresAt", 0L);
            return new AndroidBlobUploadTicket(uploadId, blobIdStr, status, resChunkCount, maxChunkBytes2, expiresAt);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
