/*
 * Counts the attachments waiting to sync for a chat and estimates their total byte size, inside a
 * coroutine body that never suspends. invoke calls create to copy the captured values into a fresh
 * instance bound to the given continuation, then runs invokeSuspend. invokeSuspend gets a session
 * from buildTransferSession and sums its pending candidates into an AttachmentSyncVolume.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.internal.ResultUtils;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AttachmentSyncCandidate;
import app.renbero.sync.AttachmentSyncSession;
import app.renbero.sync.AttachmentSyncVolume;
import androidx.compose.runtime.MutableState;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadAttachmentsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Together with the next four fields, passed unchanged into buildTransferSession and copied
     * as-is into each new instance made by create.
     */
    public final String chatId;
    public final Context context;
    public final RenbeRoApp app;
    public final AccountApi store;
    public final MutableState resultState;

    public LoadAttachmentsJob(String chatId, Context context, RenbeRoApp renbeRoApp, AccountApi accountApi,
            MutableState mutableState, Continuation continuation) {
        super(2, continuation);
        this.chatId = chatId;
        this.context = context;
        this.app = renbeRoApp;
        this.store = accountApi;
        this.resultState = mutableState;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // A new instance is built for every call, so running this lambda twice never shares a
        // coroutine object.
        return ((LoadAttachmentsJob) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LoadAttachmentsJob(this.chatId, this.context, this.app, this.store, this.resultState,
                completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the resumed value is a failure, it is rethrown before any session is built.
        ResultUtils.throwOnFailure(result);
        AttachmentSyncSession buildTransferSession = AccountScreenKt.buildTransferSession(context, app, store, resultState, chatId, false);
        // The count in the result is the size of this same list, so candidates rejected below
        // still add to the count but not to the bytes.
        List snapshot = buildTransferSession.store.pendingCandidates();
        Iterator it = snapshot.iterator();
        long totalBytes = 0L;
        while (it.hasNext()) {
            AttachmentSyncCandidate candidate = (AttachmentSyncCandidate) it.next();
            Object estimate;
            try {
                long sizeBytes = candidate.plaintextBytes;
                // The chunk count is widened to long before the multiply, so the product is
                // computed in 64 bits.
                int chunkCount = candidate.chunkCount;
                // A size or chunk count of zero or less rejects the candidate.
                if (sizeBytes < 1L || chunkCount < 1) {
                    throw new IllegalArgumentException("invalid attachment geometry");
                }
                // every chunk adds 16 bytes on top of the attachment size
                estimate = (long) chunkCount * 16 + sizeBytes;
            } catch (Throwable e) {
                // The exception is kept as a failure value rather than thrown, so one bad
                // candidate does not stop the loop.
                estimate = ResultUtils.createFailure(e);
            }
            // candidates that fail the check count as zero bytes
            Long fallback = 0L;
            if (estimate instanceof Result.Failure) {
                estimate = fallback;
            }
            // Example: a 1000-byte attachment in 3 chunks adds 3 * 16 + 1000 = 1048, and a
            // candidate with 0 chunks adds 0.
            totalBytes += ((Number) estimate).longValue();
        }
        return new AttachmentSyncVolume(snapshot.size(), totalBytes);
    }
}
