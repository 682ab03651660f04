/*
 * Coroutine body that sends one chunk of an upload to the account server and returns the server's
 * acknowledgement. It checks the index and the chunk size locally, then posts the chunk
 * Base64-encoded together with the upload id and index. It reads the reply's index, received count
 * and total chunk count into a BlobChunkAck. invoke makes a fresh copy through create and runs it
 * at once; the body never suspends, so the result comes back directly.
 */
package app.renbero.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.renbero.shared.account.AccountV2Contract;

import java.util.Set;

import org.json.JSONObject;

public final class BlobChunkUpload extends SuspendLambda implements Function2<Object, Object, Object> {
   public final int index;
   public final byte[] chunk;
   public final AccountApi client;
   public final String uploadId;

   public BlobChunkUpload(int index, byte[] chunk, AccountApi client, String uploadId, Continuation continuation) {
      super(2, continuation);
      this.index = index;
      this.chunk = chunk;
      this.client = client;
      this.uploadId = uploadId;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Each call gets its own instance bound to the new continuation, so one BlobChunkUpload can
      // be invoked more than once.
      return ((BlobChunkUpload)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new BlobChunkUpload(this.index, this.chunk, this.client, this.uploadId, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         int index = this.index;
         if (index < 0) {
            throw new IllegalArgumentException("invalid blob chunk index");
         }

         byte[] chunk = this.chunk;
         // Allowed sizes run from 1 to 262144 bytes inclusive, so an empty chunk and a 262145-byte
         // chunk are both rejected before any request is made.
         if (chunk.length == 0 || chunk.length > 262144) {
            throw new IllegalArgumentException("invalid blob chunk size");
         }

         // Static reads kept only for class initialization.
         AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
         JSONObject body = (new JSONObject())
            .put("uploadId", this.uploadId)
            .put("index", index);
         Set allowedQueryKeys = AccountApi.allowedQueryKeys;
         JSONObject request = body.put("chunk", AccountUtils.encodeBase64(chunk));
         JSONObject response = AccountApi.sendAccountRequest$default(this.client, "/api/account/blobs/chunk", "POST", request, null, 24);
         // Each of the three reply fields must be present as a number, and each long value is
         // narrowed to int by a cast.
         BlobChunkAck receipt = new BlobChunkAck(
            (int)AccountUtils.requireAccountLong(response, "index"),
            (int)AccountUtils.requireAccountLong(response, "receivedChunks"),
            (int)AccountUtils.requireAccountLong(response, "chunkCount")
         );
         return receipt;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
