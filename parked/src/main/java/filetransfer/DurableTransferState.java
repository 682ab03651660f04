/*
 * Snapshot of a transfer's lifecycle, its failure reason and its last update time in milliseconds.
 * The constructor rejects a negative time and combinations that do not fit together. Equality and
 * hashing cover all three fields.
 */
package filetransfer;

import common.BuilderAppends;

import app.renbero.shared.file.TransferFailure;
import app.renbero.shared.file.TransferLifecycle;

import Preconditions.Intrinsics;

public final class DurableTransferState {
    public final TransferFailure failure;
    public final TransferLifecycle lifecycle;
    public final long updatedAtMs;

    public DurableTransferState(TransferLifecycle lifecycle, TransferFailure failure, long updatedAtMs) {
        // Only failure is null-checked here; lifecycle is not.
        Intrinsics.checkNotNullParameter(failure, "failure");
        this.lifecycle = lifecycle;
        this.failure = failure;
        this.updatedAtMs = updatedAtMs;
        if (updatedAtMs < 0) {
            throw new IllegalArgumentException("negative transfer update time");
        }
        TransferLifecycle failed = TransferLifecycle.FAILED;
        // A failure other than NONE is allowed only with FAILED, EXPIRED, WAITING_ROUTE or PAUSED;
        // every other lifecycle must carry NONE.
        if (lifecycle != failed && lifecycle != TransferLifecycle.EXPIRED && lifecycle != TransferLifecycle.WAITING_ROUTE && lifecycle != TransferLifecycle.PAUSED && failure != TransferFailure.NONE) {
            throw new IllegalArgumentException("active transfer cannot retain an unrelated failure");
        }
        // EXPIRED needs the matching EXPIRED failure, so EXPIRED paired with NONE or with any
        // other failure is rejected.
        if (lifecycle == TransferLifecycle.EXPIRED && failure != TransferFailure.EXPIRED) {
            throw new IllegalArgumentException("expired lifecycle requires expired failure");
        }
    }

    /**
     * Defaults the failure to NONE, which passes for every lifecycle except EXPIRED, so new
     * DurableTransferState(EXPIRED, 0) throws.
     */
    public DurableTransferState(TransferLifecycle lifecycle, long updatedAtMs) {
        this(lifecycle, TransferFailure.NONE, updatedAtMs);
    }

    public final TransferLifecycle getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DurableTransferState)) {
            return false;
        }
        DurableTransferState durableTransferState = (DurableTransferState) obj;
        return this.lifecycle == durableTransferState.lifecycle && this.failure == durableTransferState.failure && this.updatedAtMs == durableTransferState.updatedAtMs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.updatedAtMs) + ((this.failure.hashCode() + (this.lifecycle.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("DurableTransferState(lifecycle=").append(this.lifecycle).append(", failure=").append(this.failure).append(", updatedAtMs=");
        return BuilderAppends.appendAndBuild(this.updatedAtMs, ")", builder);
    }
}
