/*
 * Coroutine body that confirms an emailed code: it checks the email, request id and code locally,
 * posts them to the account server and turns the returned account object into an AccountLogin.
 * invoke builds a fresh instance through create and runs invokeSuspend once; the body never
 * suspends, so the request is a plain call within it. Invalid input throws
 * IllegalArgumentException before any request is sent, and every thrown error leaves through the
 * catch unchanged.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONObject;

import app.renbero.internal.ResultUtils;

import kotlinx.coroutines.CoroutineScope;

import app.renbero.regex.StringUtils;

public final class VerifyEmailCode extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String email;
   public final String requestId;
   public final String code;
   public final AccountApi client;

   public VerifyEmailCode(String email, String requestId, String code, AccountApi client, Continuation continuation) {
      super(2, continuation);
      this.email = email;
      this.requestId = requestId;
      this.code = code;
      this.client = client;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((VerifyEmailCode)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      continuation = (Continuation)(new VerifyEmailCode(this.email, this.requestId, this.code, this.client, continuation));
      return continuation;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultUtils.throwOnFailure(result);
         // The normalized form, not the raw email, is what gets sent; a null result from
         // normalizeEmail stops here with an exception.
         String normalizedEmail = AccountUtils.normalizeEmail(this.email);
         if (normalizedEmail != null) {
            String codeRequestId = this.requestId;
            // A blank request id fails with its own message, separate from the bad-code case.
            if (!StringUtils.isBlank(codeRequestId)) {
               String rawCode = this.code;
               Intrinsics.checkNotNullParameter(rawCode, "raw");
               boolean hasSixChars = false;
               boolean isValidCode = false;
               boolean allDigits = false;
               // The code must be exactly six characters, each from '0' to '9' (':' is the
               // character right after '9'): 123456 passes, 12345a stops at index 5, and 12345
               // fails the length check.
               if (rawCode.length() == 6) {
                  hasSixChars = true;
               }

               if (hasSixChars) {
                  byte index = 0;

                  // the code must consist of ASCII digits only
                  while(true) {
                     if (index >= rawCode.length()) {
                        allDigits = true;
                        break;
                     }

                     char digit = rawCode.charAt(index);
                     if (!('0' <= digit && digit < ':')) {
                        break;
                     }

                     ++index;
                  }

                  if (allDigits) {
                     isValidCode = true;
                  }

                  if (isValidCode) {
                     JSONObject withRequestId = (new JSONObject()).put("requestId", codeRequestId);
                     JSONObject withEmail = withRequestId.put("email", normalizedEmail);
                     // The code is sent exactly as given; only the email is normalized.
                     JSONObject requestBody = withEmail.put("code", rawCode);
                     AccountApi api = this.client;
                     JSONObject response = AccountApi.sendAccountRequest$default(api, "/api/account/email/verify", "POST", requestBody, (String)null, 24);
                     JSONObject account = AccountUtils.requireAccountObject(response, "account");
                     String accountId = AccountUtils.requireAccountString(account, "id");
                     // optString returns an empty string for a missing field, so a blank or
                     // missing display name or email both become null.
                     String rawDisplayName = account.optString("displayName");
                     String displayName = rawDisplayName;
                     if (StringUtils.isBlank(rawDisplayName)) {
                        displayName = null;
                     }

                     String rawAccountEmail = account.optString("email");
                     String accountEmail = rawAccountEmail;
                     if (StringUtils.isBlank(rawAccountEmail)) {
                        accountEmail = null;
                     }

                     // passwordSet comes from the account object but accountCreated from the
                     // top-level response; both default to false when absent.
                     boolean passwordSet = account.optBoolean("passwordSet", false);
                     boolean accountCreated = response.optBoolean("accountCreated", false);
                     api.getClass();
                     // resetPending is optional; when present, both requestedAt and effectiveAt
                     // are read through requireAccountLong.
                     JSONObject resetPendingJson = account.optJSONObject("resetPending");
                     AndroidAccountResetPending resetPending;
                     if (resetPendingJson != null) {
                        resetPending = new AndroidAccountResetPending(AccountUtils.requireAccountLong(resetPendingJson, "requestedAt"), AccountUtils.requireAccountLong(resetPendingJson, "effectiveAt"));
                     } else {
                        resetPending = null;
                     }

                     return new AccountLogin(accountId, displayName, accountEmail, resetPending, passwordSet, accountCreated);
                  } else {
                     // Both code failures share one message, so the caller cannot tell a wrong
                     // length from a non-digit character.
                     throw new IllegalArgumentException("Некорректный код из письма");
                  }
               } else {
                  throw new IllegalArgumentException("Некорректный код из письма");
               }
            } else {
               throw new IllegalArgumentException("missing code request id");
            }
         } else {
            throw new IllegalArgumentException("Некорректный адрес почты");
         }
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
