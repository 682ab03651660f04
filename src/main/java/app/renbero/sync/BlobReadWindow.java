/*
 * Coroutine body that reads one byte range of a stored blob from the account server. It validates
 * the offset and length, then sends a GET with blobId, offset and length as query parameters. It
 * turns the reply into an AndroidBlobWindow whose chunk is Base64-decoded. As in BlobChunkUpload,
 * invoke runs a fresh copy made by create, and the body completes without suspending.
 */
package app.renbero.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.renbero.shared.account.AccountV2Contract;

import org.json.JSONObject;

public final class BlobReadWindow extends SuspendLambda implements Function2<Object, Object, Object> {
   public final long offset;
   public final int length;
   public final AccountApi client;
   public final String blobId;

   public BlobReadWindow(long offset, int length, AccountApi client, String blobId, Continuation continuation) {
      super(2, continuation);
      this.offset = offset;
      this.length = length;
      this.client = client;
      this.blobId = blobId;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((BlobReadWindow)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new BlobReadWindow(this.offset, this.length, this.client, this.blobId, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      long offset = this.offset;
      if (offset >= 0L) {
         int length = this.length;
         // Length must lie in 1..262144, the same bound BlobChunkUpload applies to chunks; a
         // length of 0 is rejected below, while offset 0 with length 262144 passes.
         if (1 <= length && length < 262145) {
            // Static read kept only for class initialization.
            AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
            // For example, blobId abc, offset 0 and length 4096 give
            // blobId=abc&offset=0&length=4096.
            String query = "blobId=" + this.blobId + "&offset=" + offset + "&length=" + length;
            JSONObject response = AccountApi.sendAccountRequest$default(this.client, "/api/account/blobs/read", "GET", null, query, 8);
            // Every reply field except eof must be present, and a reply without eof counts as not
            // being the last window.
            AndroidBlobWindow window = new AndroidBlobWindow(
               AccountUtils.requireAccountString(response, "blobId"),
               AccountUtils.requireAccountLong(response, "offset"),
               AccountUtils.requireAccountLong(response, "byteCount"),
               AccountUtils.requireAccountString(response, "cipherHash"),
               AccountUtils.requireAccountLong(response, "epoch"),
               AccountUtils.decodeBase64(AccountUtils.requireAccountString(response, "chunk")),
               response.optBoolean("eof", false)
            );
            return window;
         } else {
            throw new IllegalArgumentException("invalid blob read length");
         }
      } else {
         throw new IllegalArgumentException("invalid blob offset");
      }
   }
}
