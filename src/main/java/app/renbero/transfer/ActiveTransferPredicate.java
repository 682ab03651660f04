/*
 * Filters stored transfers for one peer by a mode fixed at construction. The peer id is compared
 * without regard to case. A transfer matches only while its offer expires strictly after
 * cutoffMillis, so an expiry equal to the cutoff is excluded. Each mode checks one lifecycle
 * condition and returns a boxed Boolean.
 */
package app.renbero.transfer;

import app.renbero.file.StoredIncomingTransfer;
import app.renbero.file.StoredOutgoingTransfer;
import app.renbero.shared.file.TransferLifecycle;

import kotlin.collections.SetsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveTransferPredicate implements Function1 {

    public final long cutoffMillis;

    public final String peerId;

    public final int mode;

    public ActiveTransferPredicate(long cutoffMillis, String peerId, int mode) {
        this.cutoffMillis = cutoffMillis;
        this.peerId = peerId;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            // Mode 0 takes outgoing records and matches only those in TRANSFERRING.
            case 0:
                StoredOutgoingTransfer storedOutgoingTransfer = (StoredOutgoingTransfer) obj;
                Intrinsics.checkNotNullParameter(storedOutgoingTransfer, "stored");
                if (storedOutgoingTransfer.getPeerHex().equalsIgnoreCase(this.peerId)) {
                    TransferLifecycle lifecycle = storedOutgoingTransfer.getState().getLifecycle();
                    if (lifecycle != TransferLifecycle.COMPLETED && lifecycle == TransferLifecycle.TRANSFERRING && storedOutgoingTransfer.getOffer().getExpiresAtMs() > this.cutoffMillis) {
                        return true;
                    }
                }
                break;
            // Mode 1 takes incoming records and matches only COMPLETED ones.
            case 1:
                StoredIncomingTransfer storedIncomingTransfer = (StoredIncomingTransfer) obj;
                Intrinsics.checkNotNullParameter(storedIncomingTransfer, "stored");
                if (storedIncomingTransfer.getPeerHex().equalsIgnoreCase(this.peerId) && storedIncomingTransfer.getState().getLifecycle() == TransferLifecycle.COMPLETED && storedIncomingTransfer.getOffer().getExpiresAtMs() > this.cutoffMillis) {
                    return true;
                }
                break;
            // Any other mode takes outgoing records and matches WAITING_ACCEPT or WAITING_ROUTE. A
            // record of the wrong type for its mode throws ClassCastException.
            default:
                StoredOutgoingTransfer waitingTransfer = (StoredOutgoingTransfer) obj;
                Intrinsics.checkNotNullParameter(waitingTransfer, "stored");
                if (waitingTransfer.getPeerHex().equalsIgnoreCase(this.peerId) && SetsKt.setOf(new TransferLifecycle[]{TransferLifecycle.WAITING_ACCEPT, TransferLifecycle.WAITING_ROUTE}).contains(waitingTransfer.getState().getLifecycle()) && waitingTransfer.getOffer().getExpiresAtMs() > this.cutoffMillis) {
                    return true;
                }
                break;
        }
        // Reached whenever a case's conditions fail, giving false.
        return false;
    }
}
