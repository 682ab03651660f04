/*
 * Uploads a batch of sync events to the account server as a coroutine body and returns the
 * server's outcome for each event. The lambda captures the event list and the API client, `create`
 * copies both into a fresh instance for each new continuation, and `invoke` runs that instance's
 * `invokeSuspend`. `invokeSuspend` checks the batch size and each event's scope, then turns each
 * upload into a JSON object in list order. It posts them all in one request and converts the
 * "results" array into an immutable list of event id and status pairs. It never suspends, so the
 * list is returned directly.
 */
package app.renbero.sync;

import app.renbero.shared.account.AccountV2Contract;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SyncEventPusher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArrayList events;
    public final AccountApi api;

    public SyncEventPusher(ArrayList list, AccountApi api, Continuation continuation) {
        super(2, continuation);
        this.events = list;
        this.api = api;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SyncEventPusher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SyncEventPusher(this.events, this.api, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Any failure handed in as the resume value is rethrown before any validation or
            // network work starts.
            ResultKt.throwOnFailure(obj);
            ArrayList<AndroidSyncEventUpload> uploads = this.events;
            int size = uploads.size();
            // A batch must hold 1 to 64 events, so an empty list or a list of 65 fails before
            // anything is sent.
            if (1 > size || size >= 65) {
                throw new IllegalArgumentException("invalid sync event batch size");
            }
            JSONArray eventsArray = new JSONArray();
            for (AndroidSyncEventUpload upload : uploads) {
                int scope = upload.scope;
                // Only scopes 1 through 4 are accepted, and one bad event rejects the whole batch
                // before the request is made.
                if (1 > scope || scope >= 5) {
                    throw new IllegalArgumentException("unknown sync scope");
                }
                eventsArray.put(new JSONObject().put("scope", upload.scope).put("epoch", upload.epoch).put("eventId", upload.eventId).put("authorSequence", upload.authorSequence).put("cipherHash", upload.cipherHash).put("ciphertext", upload.ciphertext).put("signature", upload.signature).put("createdAt", upload.createdAt));
            }
            AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
            JSONObject body = new JSONObject().put("events", eventsArray);
            // The response must carry a "results" array. Each element must be an object with an
            // eventId and a status of "stored" or "duplicate". Any other element throws and
            // discards the results already read.
            JSONArray results = AccountUtils.requireAccountArray(AccountApi.sendAccountRequest(this.api, "/api/account/sync/events/batch", "POST", body, null, 24), "results");
            ListBuilder resultList = new ListBuilder(results.length());
            int length = results.length();
            for (int index = 0; index < length; index++) {
                JSONObject result = results.optJSONObject(index);
                if (result == null) {
                    throw new IllegalStateException("invalid sync push result");
                }
                String eventId = AccountUtils.requireAccountString(result, "eventId");
                String status = AccountUtils.requireAccountString(result, "status");
                if (!status.equals("stored") && !status.equals("duplicate")) {
                    throw new IllegalArgumentException("unknown sync push status");
                }
                resultList.add(new AndroidSyncEventPushResult(eventId, status));
            }
            return CollectionsKt.build(resultList);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws any Throwable unchanged, checked ones included, without wrapping. The generic cast is
     * erased, so no throws clause is needed. The return type only lets callers write `throw
     * rethrow(e)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
