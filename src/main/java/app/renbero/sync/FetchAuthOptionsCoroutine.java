/*
 * Asks the account server for authentication options and turns the reply into an
 * AuthenticationCeremony. It posts an empty JSON body, then requires a non-blank ceremonyId and a
 * publicKey object. The object is passed on re-serialized as JSON text.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class FetchAuthOptionsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
  public final AccountApi service;
  public FetchAuthOptionsCoroutine(AccountApi service, Continuation completion) {
    super(2, completion);
    this.service = service;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((FetchAuthOptionsCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new FetchAuthOptionsCoroutine(this.service, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    ResultUtils.throwOnFailure(result);
    final JSONObject body = new JSONObject();
    // A reply without ceremonyId or publicKey makes the helpers below throw IllegalStateException.
    // That exception propagates, because this coroutine has no catch.
    final JSONObject json = AccountApi.sendAccountRequest(this.service, "/api/account/authenticate/options", "POST", body, (String) null, 24);
    final String ceremonyId = AccountUtils.requireAccountString(json, "ceremonyId");
    // The publicKey object is kept as a JSON string and is not parsed further here.
    final String publicKey = AccountUtils.requireAccountObject(json, "publicKey").toString();
    Intrinsics.checkNotNullExpressionValue(publicKey, "toString(...)");
    return new AuthenticationCeremony(ceremonyId, publicKey);
  }
}
