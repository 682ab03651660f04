/*
 * Wraps one outbox entry as the success case of an enqueue result, with equality, hashing and text
 * form all taken from that entry.
 */
package app.renbero.dedup;

import app.galrabex.EnqueueResult;
import kotlin.jvm.internal.Intrinsics;

/**
 * Successful result holding an outbox entry.
 */
public final class OkResult2 extends EnqueueResult {
    public final OutboxEntry entry;

    public OkResult2(OutboxEntry entry) {
        this.entry = entry;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OkResult2)) {
            return false;
        }
        OkResult2 result = (OkResult2) other;
        // Intrinsics.areEqual treats two null entries as equal and otherwise defers to the entry's
        // own equals.
        if (!Intrinsics.areEqual(this.entry, result.entry)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.entry.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(entry=" + this.entry + ")";
    }
}
