/*
 * A coroutine body that, when its payload is non-null, clears the store's loading flag and
 * publishes a RefreshRequest carrying the next request id and the payload; a null payload leaves
 * the store untouched. f creates a fresh instance through j with the given continuation and runs m
 * on it at once.
 */
package app.renbero.ui;

import P5.E7_2;
import app.renbero.refresh.RefreshRequest;
import app.renbero.refresh.RefreshStore;

public final class InsertMessageCoroutine extends z6.i implements H6.e_2 {
    public final String payload;
    public final RefreshStore store;

    public InsertMessageCoroutine(String str, RefreshStore refreshStore, x6.c_2 continuation) {
        super(2, continuation);
        this.payload = str;
        this.store = refreshStore;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        InsertMessageCoroutine coroutine = (InsertMessageCoroutine) j((T6.y_2) obj, (x6.c_2) obj2);
        s6.x_2 unit = s6.x_2.a;
        coroutine.m(unit);
        return unit;
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        // Copies payload and store into a new instance for each start.
        return new InsertMessageCoroutine(this.payload, this.store, continuation);
    }

    @Override
    public final Object m(Object obj) {
        y6.a_2 suspended = y6.a_2.COROUTINE_SUSPENDED;
        E7_2.b(obj);
        String payload = this.payload;
        if (payload != null) {
            RefreshStore refreshStore = this.store;
            refreshStore.setLoading(false);
            // Pre-increment: a lastRequestId of 4 becomes 5 and the request carries 5, so
            // successive requests get increasing ids.
            RefreshRequest request = new RefreshRequest(refreshStore.lastRequestId += 1L, payload, false);
            refreshStore.currentRequest.setValue(request);
        }
        return s6.x_2.a;
    }
}
