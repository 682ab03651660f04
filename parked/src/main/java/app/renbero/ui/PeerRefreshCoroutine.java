/*
 * Refreshes the published peer list from stored call history, as a coroutine body with no
 * suspension points. invoke builds a fresh instance through create and runs invokeSuspend straight
 * away. invokeSuspend normalizes the store's items under the session and store locks, writes them
 * back only when normalization changed them, and then pushes the store's items into the session's
 * peers flow.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.internal.ResultUtils;
import app.call.PeerSession;
import app.galrabex.ContactListCodec;

import continuations.Continuation;
import core.Unit;
import coroutines.SuspendLambda;
import flow.MutableStateFlow;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import storage.CallHistoryStore;

import java.util.ArrayList;
import java.util.List;

public final class PeerRefreshCoroutine extends SuspendLambda implements Function2 {
    public final RenbeRoApp $app;

    public PeerRefreshCoroutine(RenbeRoApp renbeRoApp, Continuation continuation) {
        super(2, continuation);
        this.$app = renbeRoApp;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A new instance is made on each call, carrying only the captured app. The value
        // invokeSuspend returns is dropped, and invoke returns Unit.
        PeerRefreshCoroutine coroutine = (PeerRefreshCoroutine) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PeerRefreshCoroutine(this.$app, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        List list;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure result, so nothing below runs on a
        // failed resume.
        ResultUtils.throwOnFailure(obj);
        RenbeRoApp app = this.$app;
        PeerSession session = app.peerSession();
        // The session lock is held around the store lock. Any code that takes both locks should
        // take them in this order, or two threads could each wait for the other's lock.
        synchronized (session) {
            MutableStateFlow peersFlow = session.peers;
            CallHistoryStore store = session.store;
            synchronized (store) {
                ArrayList list2 = ContactListCodec.normalize((List) store.items);
                // The write is skipped when normalization left the list equal to the stored one.
                if (!list2.equals((List) store.items)) {
                    store.write(list2);
                }
                // Read from store.items after the possible write rather than from list2, so the
                // flow gets whatever the store holds once the write returns.
                list = (List) store.items;
            }
            // Set while the session lock is still held, so two refreshes cannot interleave their
            // read and publish steps.
            peersFlow.setValue(list);
        }
        return Unit.INSTANCE;
    }
}
