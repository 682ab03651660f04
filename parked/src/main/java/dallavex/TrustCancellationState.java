/*
 * Holds up to four cancellation messages, in slots named local and remote cancel and local and
 * remote receipt; any slot may be null. isComplete considers only localCancel and remoteReceipt
 * and ignores the other two. copyWith builds updated states under a bit mask. equals, hashCode and
 * toString handle a null slot as an ordinary value.
 */
package dallavex;

import kotlin.jvm.internal.Intrinsics;

/**
 * One device's view of cancellation and receipt progress across both legs of the exchange.
 */
public final class TrustCancellationState {
    public final TrustCancellationMessage localCancel;
    public final TrustCancellationMessage remoteCancel;
    public final TrustCancellationMessage localReceipt;
    public final TrustCancellationMessage remoteReceipt;

    public TrustCancellationState(
        TrustCancellationMessage localCancel,
        TrustCancellationMessage remoteCancel,
        TrustCancellationMessage localReceipt,
        TrustCancellationMessage remoteReceipt) {
        this.localCancel = localCancel;
        this.remoteCancel = remoteCancel;
        this.localReceipt = localReceipt;
        this.remoteReceipt = remoteReceipt;
    }

    /**
     * A set mask bit keeps the slot from cancelState and a clear bit takes the argument (1
     * localCancel, 2 remoteCancel, 4 localReceipt, 8 remoteReceipt). For example, mask 15 returns
     * a state equal to cancelState whatever the arguments are. Mask 0 uses only the arguments.
     */
    public static TrustCancellationState copyWith(
            TrustCancellationState cancelState,
            TrustCancellationMessage localCancel,
            TrustCancellationMessage remoteCancel,
            TrustCancellationMessage localReceipt,
            TrustCancellationMessage remoteReceipt,
            int mask) {

        if ((mask & 1) != 0) {
            localCancel = cancelState.localCancel;
        }
        if ((mask & 2) != 0) {
            remoteCancel = cancelState.remoteCancel;
        }
        if ((mask & 4) != 0) {
            localReceipt = cancelState.localReceipt;
        }
        if ((mask & 8) != 0) {
            remoteReceipt = cancelState.remoteReceipt;
        }

        return new TrustCancellationState(
                localCancel,
                remoteCancel,
                localReceipt,
                remoteReceipt);
    }

    public final boolean isComplete() {
        // Both slots must be non-null; whether remoteCancel or localReceipt is set has no effect
        // on the result.
        return this.localCancel != null && this.remoteReceipt != null;
    }

    @Override
    public final boolean equals(Object it) {
        if (this == it) {
            return true;
        }

        if (!(it instanceof TrustCancellationState)) {
            return false;
        }

        TrustCancellationState tgt = (TrustCancellationState) it;
        // Slots are compared in declaration order with null-tolerant equality, so two states with
        // the same null slots are equal.
        if (!Intrinsics.areEqual(this.localCancel, tgt.localCancel)) {
            return false;
        } else if (!Intrinsics.areEqual(this.remoteCancel, tgt.remoteCancel)) {
            return false;
        } else if (!Intrinsics.areEqual(this.localReceipt, tgt.localReceipt)) {
            return false;
        } else {
            return Intrinsics.areEqual(this.remoteReceipt, tgt.remoteReceipt);
        }
    }

    @Override
    public final int hashCode() {
        int part;
        // A null slot contributes 0. The four slot hashes are chained with multiplier 31 in
        // declaration order, so the same messages in different slots hash differently.
        int result = localCancel == null ? 0 : localCancel.hashCode();

        TrustCancellationMessage message = remoteCancel;
        if (message == null) {
            part = 0;
        } else {
            part = message.hashCode();
        }

        result = (result * 31 + part) * 31;
        message = localReceipt;
        if (message == null) {
            part = 0;
        } else {
            part = message.hashCode();
        }

        result = (result + part) * 31;
        message = remoteReceipt;
        if (message == null) {
            part = 0;
        } else {
            part = message.hashCode();
        }

        return result + part;
    }

    @Override
    public final String toString() {
        // Each slot prints through the message's own toString, or as "null" when empty.
        return "TrustCancellationState("
                + "localCancel=" + this.localCancel
                + ", remoteCancel=" + this.remoteCancel
                + ", localReceipt=" + this.localReceipt
                + ", remoteReceipt=" + this.remoteReceipt + ")";
    }
}
