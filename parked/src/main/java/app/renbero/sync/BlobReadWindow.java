package app.renbero.sync;

import app.renbero.shared.account.AccountV2Contract$Endpoint;

import org.json.JSONObject;

/**
 * Coroutine body that reads one window of a blob.
 */
public final class BlobReadWindow extends z6.i implements H6.e_2 {
   public final long offset;
   public final int length;
   public final AccountApi client;
   public final String blobId;

   public BlobReadWindow(long offset, int length, AccountApi client, String blobId, x6.c_2 continuation) {
      super(2, continuation);
      this.offset = offset;
      this.length = length;
      this.client = client;
      this.blobId = blobId;
   }

   @Override
   public final Object f(Object scope, Object continuation) {
      return ((BlobReadWindow)this.j(scope, (x6.c_2)continuation)).m(s6.x_2.a);
   }

   @Override
   public final x6.c_2 j(Object value, x6.c_2 continuation) {
      return new BlobReadWindow(this.offset, this.length, this.client, this.blobId, continuation);
   }

   @Override
   public final Object m(Object result) {
      long offset = this.offset;
      // The offset must be zero or more, and the length from 1 to 262144 inclusive; the checks run
      // before any request.
      if (offset >= 0L) {
         int length = this.length;
         if (1 <= length && length < 262145) {
            // Static read kept only for class initialization.
            AccountV2Contract$Endpoint[] endpoints = AccountV2Contract$Endpoint.$VALUES;
            // blobId is put into the query without escaping.
            String query = "blobId=" + this.blobId + "&offset=" + offset + "&length=" + length;
            JSONObject response = AccountApi.sendAccountRequest$default(this.client, "/api/account/blobs/read", "GET", null, query, 8);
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
