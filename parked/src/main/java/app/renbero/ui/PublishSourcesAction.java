/*
 * Coroutine body that marks a fixed list of chat messages as read. invoke creates a fresh copy
 * bound to the given continuation and runs invokeSuspend once with Unit. That method encodes each
 * message with MessageCodec and passes the encoded list to ReadStateStore.markRead under "public".
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.chat.ChatMessage;
import app.chat.ReadStateStore;
import app.renbero.internal.ResultUtils;
import app.galrabex.MessageCodec;
import collections.CollectionUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.List;

public final class PublishSourcesAction extends SuspendLambda implements Function2 {
    public final RenbeRoApp $app;
    public final List<ChatMessage> $sources;

    public PublishSourcesAction(RenbeRoApp renbeRoApp, List<ChatMessage> list, Continuation continuation) {
        super(2, continuation);
        this.$app = renbeRoApp;
        this.$sources = list;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // The scope argument is only passed to create, which ignores it; app and sources carry
        // over from this instance.
        PublishSourcesAction action = (PublishSourcesAction) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return new PublishSourcesAction(this.$app, this.$sources, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before anything is encoded, so nothing is marked read
        // in that case.
        ResultUtils.throwOnFailure(result);
        ReadStateStore store = this.$app.getReadStateStore();
        List<ChatMessage> list = this.$sources;
        // Encoded messages keep the source order. An empty source list still calls markRead, with
        // an empty list.
        ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(list, 10));
        for (ChatMessage message : list) {
            arrayList.add(MessageCodec.encode(message));
        }
        ReadStateStore.markRead(store, "public", arrayList);
        return Unit.INSTANCE;
    }
}
