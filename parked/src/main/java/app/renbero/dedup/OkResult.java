/*
 * Success variant of Outcome that carries one courier bag entry; equality, hashing and text all
 * defer to that entry.
 */
package app.renbero.dedup;

import app.galrabex.Outcome;

import kotlin.jvm.internal.Intrinsics;

public final class OkResult extends Outcome {

    public final CourierBagEntry entry;

    /**
     * The entry is not null-checked here, but hashCode calls entry.hashCode, so a null entry makes
     * hashCode throw.
     */
    public OkResult(CourierBagEntry courierBagEntry) {
        this.entry = courierBagEntry;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OkResult)) {
            return false;
        }
        // areEqual handles null, so two results that both wrap null compare equal.
        return Intrinsics.areEqual(this.entry, ((OkResult) obj).entry);
    }

    public final int hashCode() {
        return this.entry.hashCode();
    }

    public final String toString() {
        return "Ok(entry=" + this.entry + ")";
    }
}
