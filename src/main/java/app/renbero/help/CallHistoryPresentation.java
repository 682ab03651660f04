/*
 * Bundles how one call-history row is shown: a status value plus a flag for whether it needs
 * attention and a flag for whether a call back is offered, with value equality over all three.
 */
package app.renbero.help;

import app.renbero.shared.ui.CallHistoryStatus;

import com.google.crypto.tink.shaded.protobuf.DataClassSupport;

public final class CallHistoryPresentation {
    public final CallHistoryStatus status;
    public final boolean needsAttention;
    public final boolean mayCallBack;

    /**
     * The arguments are stored without checks, but hashCode calls status.hashCode(), so status
     * must be non-null for hashing to work.
     */
    public CallHistoryPresentation(CallHistoryStatus callHistoryStatus, boolean needsAttention, boolean mayCallBack) {
        this.status = callHistoryStatus;
        this.needsAttention = needsAttention;
        this.mayCallBack = mayCallBack;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallHistoryPresentation)) {
            return false;
        }
        CallHistoryPresentation callHistoryPresentation = (CallHistoryPresentation) obj;
        return this.status == callHistoryPresentation.status && this.needsAttention == callHistoryPresentation.needsAttention && this.mayCallBack == callHistoryPresentation.mayCallBack;
    }

    public final int hashCode() {
        // Status is hashed first, then needsAttention is folded in, and mayCallBack is added last,
        // which matches the order equals compares them.
        return Boolean.hashCode(this.mayCallBack) + DataClassSupport.hashBoolean(this.status.hashCode() * 31, 31, this.needsAttention);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CallHistoryPresentation(status=");
        sb.append(this.status);
        sb.append(", needsAttention=");
        sb.append(this.needsAttention);
        sb.append(", mayCallBack=");
        return DataClassSupport.finishWithBoolean(sb, this.mayCallBack, ")");
    }
}
