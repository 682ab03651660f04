/*
 * Coroutine body that registers this device during an account registration ceremony. It encodes
 * the identity public keys, checks the ceremony and key strings, signs a domain-tagged join of
 * ceremony data, timestamp, keys and labels with the identity key, and posts that signature with
 * the credential to the account server. invoke builds a fresh copy through create and runs
 * invokeSuspend once; the body has no suspension point, so the request runs as a plain call inside
 * it and its parsed account state is the result.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.wire.EnvelopeCodec;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.util.Set;

import org.json.JSONObject;

import app.renbero.internal.ResultUtils;

import kotlinx.coroutines.CoroutineScope;

public final class RegisterDevice extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AccountApi client;
   public final AndroidRegistrationCeremony registration;
   public final String label;
   public final String credential;

   public RegisterDevice(AccountApi client, AndroidRegistrationCeremony registration, String label, String credential, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.registration = registration;
      this.label = label;
      this.credential = credential;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((RegisterDevice)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // Copies all four captured values into a new instance bound to the given continuation; the
      // value argument is not used.
      continuation = (Continuation)(new RegisterDevice(this.client, this.registration, this.label, this.credential, continuation));
      return continuation;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         // Rethrows if the coroutine was resumed with a failure, before any key is read or any
         // request is built.
         ResultUtils.throwOnFailure(result);
         // One clock reading feeds both the signed text and the deviceCreatedAt body field, so the
         // two always carry the same time.
         long createdAt = System.currentTimeMillis();
         Set queryKeys = AccountApi.allowedQueryKeys;
         AccountApi api = this.client;
         String signingKey = AccountUtils.encodeBase64(api.identityKeys.signingPublicKey());
         String staticKey = AccountUtils.encodeBase64(api.identityKeys.staticPublicKey());
         AndroidRegistrationCeremony ceremony = this.registration;
         String deviceLabel = this.label;
         Intrinsics.checkNotNullParameter(deviceLabel, "label");
         // Ceremony ids and challenge go through requireBase64Url with lengths 22, 22 and 43, and
         // both encoded keys with 43, all before anything is signed.
         EnvelopeCodec.requireBase64Url(22, ceremony.accountId);
         EnvelopeCodec.requireBase64Url(22, ceremony.ceremonyId);
         EnvelopeCodec.requireBase64Url(43, ceremony.challenge);
         String createdAtText = EnvelopeCodec.toNonNegativeString(createdAt);
         EnvelopeCodec.requireBase64Url(43, signingKey);
         EnvelopeCodec.requireBase64Url(43, staticKey);
         String normalizedLabel = EnvelopeCodec.normalizeLabel(deviceLabel);
         String platformLabel = EnvelopeCodec.normalizeLabel("Android");
         // The array order is part of the signed bytes, so reordering or adding a field changes
         // what signWithIdentity signs.
         byte[] signedBytes = EnvelopeCodec.joinAndEncode("renbero-registration-device-v1", new String[]{ceremony.accountId, ceremony.ceremonyId, ceremony.challenge, createdAtText, signingKey, staticKey, normalizedLabel, platformLabel});
         JSONObject requestBody = new JSONObject();
         JSONObject withCeremony = requestBody.put("ceremonyId", ceremony.ceremonyId);
         Object credentialValue = AccountApi.validateCredential(api, this.credential);
         JSONObject withCredential = withCeremony.put("credential", credentialValue);
         JSONObject withSignature = withCredential.put("deviceSignature", AccountUtils.encodeBase64(api.identityKeys.signWithIdentity(signedBytes)));
         JSONObject fullBody = withSignature.put("deviceCreatedAt", createdAt);
         AccountApi accountApi = this.client;
         // The response goes straight to parseAccountState; any error above leaves through the
         // catch without being wrapped.
         return AccountApi.parseAccountState(accountApi, AccountApi.sendAccountRequest$default(accountApi, "/api/account/register/verify", "POST", fullBody, (String)null, 24));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
