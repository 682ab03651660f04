/*
 * Suspend lambda that commits a sync cursor on the account server and yields the committed value
 * as a boxed Long. It checks the cursor locally, posts it as the cursor field, and requires a
 * committed number in the reply. Any failure along the way is rethrown unchanged.
 */
package app.renbero.sync;

import app.renbero.internal.ResultKt;

import app.renbero.shared.account.AccountV2Contract;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.json.JSONObject;

public final class CommitSyncCursor extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long cursor;
    public final AccountApi client;

    public CommitSyncCursor(long cursor, AccountApi client, Continuation continuation) {
        super(2, continuation);
        this.cursor = cursor;
        this.client = client;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CommitSyncCursor) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CommitSyncCursor(this.cursor, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            long cursor = this.cursor;
            // Zero is accepted; a negative cursor is rejected before any request is sent.
            if (cursor < 0L) {
                throw new IllegalArgumentException("invalid sync cursor");
            }
            AccountV2Contract.Endpoint[] endpoints = AccountV2Contract.Endpoint.values();
            // The result is the value the reply reports as committed; it is not compared with the
            // cursor that was sent.
            return new Long(AccountUtils.requireAccountLong(
                    AccountApi.request(this.client, "/api/account/sync/cursor/commit", "POST",
                            new JSONObject().put("cursor", cursor), null, 24), "committed"));
        } catch (Throwable thrown) {
            // T is inferred as RuntimeException at this call, so checked exceptions pass without a
            // throws clause. The throw keyword tells the compiler this branch ends.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown with its own type and
        // stack trace.
        throw (T) thrown;
    }
}
