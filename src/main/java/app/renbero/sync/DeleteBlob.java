/*
 * Asks the account server to delete one blob, as a suspend block whose invoke clones it through
 * create and runs invokeSuspend with Unit. The boolean result comes from the server's "deleted"
 * field, and any failure is rethrown unchanged.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class DeleteBlob extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Boolean>, Object> {
    public final AccountApi client;

    public final String blobId;

    public DeleteBlob(String blobId, AccountApi client, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.blobId = blobId;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Boolean> continuation) {
        return ((DeleteBlob) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DeleteBlob(blobId, client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            JSONObject body = new JSONObject().put("blobId", blobId);
            // blobId is sent as given, with no local format check. A reply without "deleted"
            // counts as false, so the caller cannot tell an absent field from a refused delete.
            return AccountApi.request(client, "/api/account/blobs/delete", "POST", body, null, 24).optBoolean("deleted", false);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
