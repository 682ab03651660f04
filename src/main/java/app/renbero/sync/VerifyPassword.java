/*
 * Coroutine body that checks a password-derived auth key with the account server: it requires a
 * 32-byte key, posts it base64-encoded and returns Unit only if the response reports verified as
 * true. invoke runs a fresh copy made by create; the request is a plain call, so nothing here
 * suspends.
 */
package app.renbero.sync;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.util.Set;

import org.json.JSONObject;

import app.renbero.internal.ResultUtils;

import kotlinx.coroutines.CoroutineScope;

public final class VerifyPassword extends SuspendLambda implements Function2<Object, Object, Object> {
   public final byte[] authKey;
   public final AccountApi client;

   public VerifyPassword(byte[] authKey, AccountApi client, Continuation continuation) {
      super(2, continuation);
      this.authKey = authKey;
      this.client = client;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      Object outcome = ((VerifyPassword)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      return outcome;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return (Continuation)(new VerifyPassword(this.authKey, this.client, continuation));
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultUtils.throwOnFailure(result);
         byte[] key = this.authKey;
         // A key of any other length fails before any request is sent.
         if (key.length == 32) {
            JSONObject requestBody = new JSONObject();
            Set queryKeys = AccountApi.allowedQueryKeys;
            JSONObject withKey = requestBody.put("authKey", AccountUtils.encodeBase64(key));
            // optBoolean with default false makes a missing verified field count as not verified,
            // which throws below.
            if (AccountApi.sendAccountRequest$default(this.client, "/api/account/password/verify", "POST", withKey, (String)null, 16).optBoolean("verified", false)) {
               return Unit.INSTANCE;
            } else {
               throw new IllegalArgumentException("Пароль не подтверждён");
            }
         } else {
            throw new IllegalArgumentException("invalid auth key");
         }
      } catch (Throwable thrown) {
         // Errors from the checks above and from the request propagate unchanged through
         // sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
