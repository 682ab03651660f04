/*
 * Coroutine body that uploads an encrypted sync key for one epoch to the account server and fails
 * unless the server confirms it was stored. It Base64-encodes the iv and ciphertext, then builds a
 * byte payload from the epoch, version 1, a timestamp, the key id, the device's signing public key
 * and both encoded strings. It signs that payload with the identity key and posts the signature
 * together with the same values. invoke discards whatever the body returns and yields Unit.
 */
package app.renbero.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.renbero.shared.account.AccountV2Contract;

import app.account.crypto.AccountContextInfo;

import java.util.Set;

import org.json.JSONObject;

public final class SyncKeyPublish extends SuspendLambda implements Function2<Object, Object, Object> {
   public final byte[] iv;
   public final byte[] ciphertext;
   public final String keyId;
   public final AccountApi client;
   public final long epoch;

   public SyncKeyPublish(byte[] iv, byte[] ciphertext, String keyId, AccountApi client, long epoch, Continuation continuation) {
      super(2, continuation);
      this.iv = iv;
      this.ciphertext = ciphertext;
      this.keyId = keyId;
      this.client = client;
      this.epoch = epoch;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      SyncKeyPublish publish = (SyncKeyPublish)this.create(scope, (Continuation)continuation);
      Unit unit = Unit.INSTANCE;
      publish.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new SyncKeyPublish(this.iv, this.ciphertext, this.keyId, this.client, this.epoch, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         // Read once, so the signed payload and the createdAt sent in the body carry the same
         // millisecond value.
         long createdAt = System.currentTimeMillis();
         // Static reads kept only for class initialization.
         Set allowedQueryKeys = AccountApi.allowedQueryKeys;
         String ivBase64 = AccountUtils.encodeBase64(this.iv);
         String ciphertextBase64 = AccountUtils.encodeBase64(this.ciphertext);
         byte[] contextBytes = AccountContextInfo.authInfo;
         AccountApi client = this.client;
         String deviceKey = client.getSigningPublicKey();
         String keyId = this.keyId;
         // The version 1L and the encoded strings here must match those in the request body; keyId
         // appears only in this payload and not in the body.
         byte[] signedPayload = AccountContextInfo.buildSyncKeyInfo(this.epoch, 1L, createdAt, keyId, deviceKey, ivBase64, ciphertextBase64);
         AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
         // The signing key is fetched again for the body; the signature covers signedPayload, not
         // the JSON itself.
         boolean stored = AccountApi.sendAccountRequest$default(client, "/api/account/sync-key/update", "POST", (new JSONObject())
               .put("deviceKey", client.getSigningPublicKey())
               .put("epoch", this.epoch)
               .put("version", 1L)
               .put("iv", ivBase64)
               .put("ciphertext", ciphertextBase64)
               .put("signature", AccountUtils.encodeBase64(client.identityKeys.signWithIdentity(signedPayload)))
               .put("createdAt", createdAt), null, 24)
            .optBoolean("stored", false);
         // A reply without a stored field counts as false, so a missing confirmation also throws.
         if (!stored) {
            throw new IllegalArgumentException("Ключ синхронизации не сохранён");
         }

         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
