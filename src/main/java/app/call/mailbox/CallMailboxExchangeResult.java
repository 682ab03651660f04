/*
 * Immutable value that reports how one mailbox exchange ended. It holds a status, counts of
 * messages dispatched, discarded and acknowledged, and an HTTP status that may be null. It has
 * field-by-field equality, a matching hash and a readable string form.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallMailboxExchangeStatus;
import kotlin.jvm.internal.Intrinsics;

public final class CallMailboxExchangeResult {
    public final int acknowledged;
    public final int dispatched;
    public final int discarded;
    /**
     * Null when no HTTP status is recorded, or when bit 16 of defaults is set.
     */
    public final Integer httpStatus;
    public final CallMailboxExchangeStatus status;

    // Bits 2, 4, 8 and 16 of defaults select the default for dispatched, discarded, acknowledged and httpStatus.
    public CallMailboxExchangeResult(CallMailboxExchangeStatus callMailboxExchangeStatus, int dispatched, int discarded, int acknowledged, Integer httpStatus, int defaults) {
        this.status = callMailboxExchangeStatus;
        // For example, defaults = 6 sets bits 2 and 4, so dispatched and discarded become 0 while
        // acknowledged and httpStatus keep the values passed. No bit affects status.
        this.dispatched = (defaults & 2) != 0 ? 0 : dispatched;
        this.discarded = (defaults & 4) != 0 ? 0 : discarded;
        this.acknowledged = (defaults & 8) != 0 ? 0 : acknowledged;
        this.httpStatus = (defaults & 16) != 0 ? null : httpStatus;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallMailboxExchangeResult)) {
            return false;
        }
        CallMailboxExchangeResult callMailboxExchangeResult = (CallMailboxExchangeResult) obj;
        // status is compared by reference, and the three counts by value.
        if (this.status != callMailboxExchangeResult.status || this.dispatched != callMailboxExchangeResult.dispatched || this.discarded != callMailboxExchangeResult.discarded || this.acknowledged != callMailboxExchangeResult.acknowledged) {
            return false;
        }
        // httpStatus can be null, so a null-safe comparison is used; two nulls count as equal.
        return Intrinsics.areEqual(this.httpStatus, callMailboxExchangeResult.httpStatus);
    }

    public int hashCode() {
        // The hash starts from the status hash times 31, then folds in dispatched, discarded and
        // acknowledged, in that order.
        int result = com.google.crypto.tink.shaded.protobuf.a_2.b(this.acknowledged, com.google.crypto.tink.shaded.protobuf.a_2.b(this.discarded, com.google.crypto.tink.shaded.protobuf.a_2.b(this.dispatched, this.status.hashCode() * 31, 31), 31), 31);
        Integer value = this.httpStatus;
        // A null httpStatus adds 0, which keeps the hash in step with equals.
        return result + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return "CallMailboxExchangeResult(status=" + this.status + ", dispatched=" + this.dispatched + ", discarded=" + this.discarded + ", acknowledged=" + this.acknowledged + ", httpStatus=" + this.httpStatus + ")";
    }
}
