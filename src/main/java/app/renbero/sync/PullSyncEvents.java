/*
 * Coroutine body that pulls one page of account sync events after a given cursor, capped by a byte
 * limit. It validates the cursor and the limit, sends a GET with them as query parameters, and
 * parses every row of the events array into an AndroidSyncEventRow. The page also carries
 * nextCursor and latestCursor from the response.
 */
package app.renbero.sync;

import app.renbero.internal.ListUtils;
import app.renbero.internal.ResultUtils;

import kotlin.collections.builders.ListBuilder;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PullSyncEvents extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long afterCursor;
    public final int limitBytes;
    public final AccountApi client;

    public PullSyncEvents(final long afterCursor, final int limitBytes, final AccountApi client, final Continuation continuation) {
        super(2, continuation);
        this.afterCursor = afterCursor;
        this.limitBytes = limitBytes;
        this.client = client;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        return ((PullSyncEvents)this.create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object param, Continuation continuation) {
        return new PullSyncEvents(this.afterCursor, this.limitBytes, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object stepResult) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(stepResult);
        // The cursor is checked first, so a call with both a negative cursor and a bad limit
        // reports the cursor.
        if (this.afterCursor < 0L) {
            throw new IllegalArgumentException("invalid sync cursor");
        } else if (1 <= this.limitBytes && this.limitBytes < 262145) {
            String query = "after=" + this.afterCursor + "&limitBytes=" + this.limitBytes;
            JSONObject result = AccountApi.sendAccountRequest(this.client, "/api/account/sync/events", "GET", (JSONObject)null, query, 8);
            JSONArray array = AccountUtils.requireAccountArray(result, "events");
            ListBuilder rows = new ListBuilder(array.length());
            int i = 0;

            for(int count = array.length(); i < count; ++i) {
                JSONObject row = array.optJSONObject(i);
                // A single non-object entry aborts the whole page, so a partial page is never
                // returned.
                if (row == null) {
                    throw new IllegalStateException("invalid sync event row");
                }

                // scope is read as a long and narrowed to int, which keeps only its low 32 bits;
                // every other field is used as read.
                AndroidSyncEventRow event = new AndroidSyncEventRow(AccountUtils.requireAccountLong(row, "serverCursor"), (int)AccountUtils.requireAccountLong(row, "scope"), AccountUtils.requireAccountLong(row, "epoch"), AccountUtils.requireAccountString(row, "eventId"), AccountUtils.requireAccountString(row, "authorDeviceKey"), AccountUtils.requireAccountLong(row, "authorSequence"), AccountUtils.requireAccountString(row, "cipherHash"), AccountUtils.requireAccountString(row, "ciphertext"), AccountUtils.requireAccountString(row, "signature"), AccountUtils.requireAccountLong(row, "createdAt"));
                rows.add(event);
            }

            // Events keep the order of the response array.
            List events = ListUtils.build(rows);
            // Both cursors are read from the top level of the response, after all rows have
            // parsed.
            long nextCursor = AccountUtils.requireAccountLong(result, "nextCursor");
            long latestCursor = AccountUtils.requireAccountLong(result, "latestCursor");
            return new AndroidSyncEventPage(events, nextCursor, latestCursor);
        } else {
            throw new IllegalArgumentException("invalid sync pull limit");
        }
    }
}
