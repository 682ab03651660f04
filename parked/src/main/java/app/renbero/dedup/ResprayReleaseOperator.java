/*
 * A per-entry step that moves courier entries reserved for respray back to the Stored state. It
 * raises a shared flag when it does, so the caller can read the flag afterwards to learn whether
 * any entry changed.
 */
package app.renbero.dedup;

import app.renbero.store.CourierBagState;

import java.util.function.UnaryOperator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ResprayReleaseOperator implements UnaryOperator {
    public final Ref.BooleanRef flag;

    public ResprayReleaseOperator(Ref.BooleanRef flag) {
        this.flag = flag;
    }

    @Override
    public final Object apply(Object obj) {
        CourierBagEntry courierBagEntry = (CourierBagEntry) obj;
        Intrinsics.checkNotNullParameter(courierBagEntry, "entry");
        if (courierBagEntry.state == CourierBagState.ResprayReserved) {
            // Record that at least one entry was moved back to Stored.
            this.flag.element = true;
            courierBagEntry = CourierBagEntry.copy(courierBagEntry, CourierBagState.Stored, 95);
        }
        return courierBagEntry;
    }
}
