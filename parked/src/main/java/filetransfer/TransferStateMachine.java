/*
 * Validates and applies one lifecycle change of a durable transfer state. transition looks up the
 * set of lifecycles allowed after the current one by its ordinal and rejects a target outside that
 * set. It also rejects a timestamp earlier than the last update; otherwise it returns a new
 * DurableTransferState with the target lifecycle, the given failure and the new time. Staying in
 * the same lifecycle skips the table, so it is accepted from any state, even one whose set is
 * empty.
 */
package filetransfer;

import app.renbero.shared.file.TransferFailure;
import app.renbero.shared.file.TransferLifecycle;

import java.util.Set;

import errors.ExhaustiveBranchException;
import sets.EmptyDeviceSet;
import sets.SetFactory;

public final class TransferStateMachine {

    public static DurableTransferState transition(DurableTransferState current, TransferLifecycle lifecycle, long atMs, TransferFailure failure) {
        Intrinsics.checkNotNullParameter(current, "current");
        Intrinsics.checkNotNullParameter(failure, "failure");
        TransferLifecycle from = current.lifecycle;
        // A same-lifecycle call only replaces failure and time, and the timestamp check below
        // still applies to it.
        if (lifecycle != from) {
            Intrinsics.checkNotNullParameter(from, "lifecycle");
            // States that may follow the current one.
            Set allowed;
            // The cases are keyed by ordinal, so reordering the TransferLifecycle constants would
            // change which transitions are allowed without any other edit.
            switch (from.ordinal()) {
                case 0:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ROUTE,
                            TransferLifecycle.WAITING_ACCEPT, TransferLifecycle.CANCELLED, TransferLifecycle.FAILED});
                    break;
                case 1:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ROUTE, TransferLifecycle.TRANSFERRING,
                            TransferLifecycle.CANCELLED, TransferLifecycle.FAILED, TransferLifecycle.EXPIRED});
                    break;
                case 2:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ACCEPT,
                            TransferLifecycle.TRANSFERRING, TransferLifecycle.PAUSED, TransferLifecycle.CANCELLED,
                            TransferLifecycle.FAILED, TransferLifecycle.EXPIRED});
                    break;
                case 3:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ACCEPT,
                            TransferLifecycle.WAITING_ROUTE, TransferLifecycle.VERIFYING, TransferLifecycle.PAUSED,
                            TransferLifecycle.CANCELLED, TransferLifecycle.FAILED, TransferLifecycle.EXPIRED});
                    break;
                case 4:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.CANCELLED, TransferLifecycle.COMPLETED,
                            TransferLifecycle.FAILED, TransferLifecycle.EXPIRED});
                    break;
                case 5:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ROUTE,
                            TransferLifecycle.WAITING_ACCEPT, TransferLifecycle.TRANSFERRING,
                            TransferLifecycle.CANCELLED, TransferLifecycle.EXPIRED});
                    break;
                case 6:
                    // Ordinal 6 can only move to FAILED.
                    allowed = SetFactory.setOfOne(TransferLifecycle.FAILED);
                    break;
                case 7:
                case 9:
                    // Ordinals 7 and 9 have no outgoing transitions at all.
                    allowed = EmptyDeviceSet.INSTANCE;
                    break;
                case 8:
                    allowed = SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ROUTE,
                            TransferLifecycle.WAITING_ACCEPT, TransferLifecycle.EXPIRED, TransferLifecycle.CANCELLED});
                    break;
                default:
                    throw new ExhaustiveBranchException(0);
            }
            // Example: from ordinal 4, COMPLETED is in the set and passes, while PAUSED is not and
            // throws with a message naming both lifecycles.
            if (!allowed.contains(lifecycle)) {
                String message = "invalid transfer transition " + from + " -> " + lifecycle;
                throw new IllegalArgumentException(message.toString());
            }
        }
        // An equal timestamp is accepted; only a strictly earlier atMs throws.
        if (atMs < current.updatedAtMs) {
            throw new IllegalArgumentException("transfer time moved backwards");
        }
        // The previous failure is not carried over; the caller's failure replaces it.
        return new DurableTransferState(lifecycle, failure, atMs);
    }
}
