/*
 * A coroutine body that, when run, waits to take the mesh node's lock, releases it at once, and
 * returns Unit. f obtains a fresh instance through j for the given continuation and runs m on it
 * directly.
 */
package app.renbero.chat;

import app.renbero.RenbeRoApp;

public final class SyncStateCoroutine extends z6.i implements H6.e_2 {
    public final RenbeRoApp $app;

    public SyncStateCoroutine(RenbeRoApp renbeRoApp, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$app = renbeRoApp;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        // Each call builds a new instance through j, so state from an earlier run is never reused.
        SyncStateCoroutine syncStateCoroutine = (SyncStateCoroutine) j((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        syncStateCoroutine.m(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation j(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SyncStateCoroutine(this.$app, continuation);
    }

    @Override
    public final Object m(Object obj) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();

        P5.E7_2.b(obj);
        // The empty synchronized block only orders this run after whatever thread currently holds
        // the lock. It blocks the thread running the coroutine rather than suspending it.
        Object obj2 = this.$app.meshNode().lock;
        // Waits until the mesh lock is free.
        synchronized (obj2) {
        }
        return kotlin.Unit.INSTANCE;
    }
}
