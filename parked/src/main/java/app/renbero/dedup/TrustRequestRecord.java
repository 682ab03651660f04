/*
 * Holds one trust request in final fields: its direction, status, the request identity, the
 * identities of later steps and a cancellation state, of which only direction is null-checked at
 * construction. Equality, hashing and the text form cover all nine fields. A static copy rebuilds
 * a record with chosen fields replaced under a bit mask, and two helpers derive the request's peer
 * id and hex form from the request identity.
 */
package app.renbero.dedup;

import app.renbero.protocol.HexKt;
import app.renbero.store.TrustRequestDirection;
import app.renbero.store.TrustRequestStatus;
import kotlin.jvm.internal.Intrinsics;
import dallavex.PublicIdentity;
import dallavex.TrustCancellationState;

public final class TrustRequestRecord {
    public final TrustRequestDirection direction;
    public final PublicIdentity request;
    public final TrustRequestStatus status;
    public final PublicIdentity acceptance;
    public final PublicIdentity proofAck;
    public final PublicIdentity grant;
    public final PublicIdentity terminalControl;
    public final PublicIdentity revocationReceipt;
    public final TrustCancellationState cancellationState;

    /**
     * Starts a record with only direction, status and request; every later-step field and the
     * cancellation state are null.
     */
    public TrustRequestRecord(TrustRequestDirection direction, TrustRequestStatus status, PublicIdentity request) {
        this(direction, status, request, null, null, null, null, null, null);
    }

    public TrustRequestRecord(TrustRequestDirection direction, TrustRequestStatus status, PublicIdentity request, PublicIdentity acceptance, PublicIdentity proofAck, PublicIdentity grant, PublicIdentity terminalControl, PublicIdentity revocationReceipt, TrustCancellationState trustCancellationState) {
        Intrinsics.checkNotNullParameter(direction, "direction");
        this.direction = direction;
        this.status = status;
        this.request = request;
        this.acceptance = acceptance;
        this.proofAck = proofAck;
        this.grant = grant;
        this.terminalControl = terminalControl;
        this.revocationReceipt = revocationReceipt;
        this.cancellationState = trustCancellationState;
    }

    // direction and request are always taken from the record; a set mask bit keeps the record's value
    public static TrustRequestRecord copy(TrustRequestRecord trustRequestRecord, TrustRequestStatus trustRequestStatus, PublicIdentity publicIdentity2, PublicIdentity publicIdentity3, PublicIdentity publicIdentity4, PublicIdentity publicIdentity5, PublicIdentity publicIdentity6, TrustCancellationState trustCancellationState, int i) {
        // With mask 10 (bits 2 and 8), status and acceptance come from the record while proofAck,
        // grant, terminalControl, revocationReceipt and cancellationState come from the arguments;
        // with mask 0, every one of those comes from the arguments.
        TrustRequestDirection direction2 = trustRequestRecord.direction;
        TrustRequestStatus status2 = (i & 2) != 0 ? trustRequestRecord.status : trustRequestStatus;
        PublicIdentity request2 = trustRequestRecord.request;
        PublicIdentity acceptance2 = (i & 8) != 0 ? trustRequestRecord.acceptance : publicIdentity2;
        PublicIdentity proofAck2 = (i & 16) != 0 ? trustRequestRecord.proofAck : publicIdentity3;
        PublicIdentity grant2 = (i & 32) != 0 ? trustRequestRecord.grant : publicIdentity4;
        PublicIdentity terminalControl2 = (i & 64) != 0 ? trustRequestRecord.terminalControl : publicIdentity5;
        PublicIdentity revocationReceipt2 = (i & 128) != 0 ? trustRequestRecord.revocationReceipt : publicIdentity6;
        TrustCancellationState cancellationState2 = (i & 256) != 0 ? trustRequestRecord.cancellationState : trustCancellationState;
        // The null checks run after selection, so a null status argument throws only when bit 2 is
        // clear, and a record whose status or request is null cannot be copied at all.
        Intrinsics.checkNotNullParameter(direction2, "direction");
        Intrinsics.checkNotNullParameter(status2, "status");
        Intrinsics.checkNotNullParameter(request2, "request");
        return new TrustRequestRecord(direction2, status2, request2, acceptance2, proofAck2, grant2, terminalControl2, revocationReceipt2, cancellationState2);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrustRequestRecord)) {
            return false;
        }
        TrustRequestRecord record = (TrustRequestRecord) other;
        // Direction and status are compared by reference, and the other seven fields with
        // Intrinsics.areEqual, which treats two nulls as equal.
        if (this.direction != record.direction) {
            return false;
        }
        if (this.status != record.status) {
            return false;
        }
        if (!Intrinsics.areEqual(this.request, record.request)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.acceptance, record.acceptance)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.proofAck, record.proofAck)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.grant, record.grant)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.terminalControl, record.terminalControl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.revocationReceipt, record.revocationReceipt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cancellationState, record.cancellationState)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 31 between steps; a null
        // optional field adds 0, so records that are equal under equals get the same hash.
        int result = this.direction.hashCode() * 31;
        result = (this.status.hashCode() + result) * 31;
        result = (this.request.hashCode() + result) * 31;
        result = (result + (this.acceptance == null ? 0 : this.acceptance.hashCode())) * 31;
        result = (result + (this.proofAck == null ? 0 : this.proofAck.hashCode())) * 31;
        result = (result + (this.grant == null ? 0 : this.grant.hashCode())) * 31;
        result = (result + (this.terminalControl == null ? 0 : this.terminalControl.hashCode())) * 31;
        result = (result + (this.revocationReceipt == null ? 0 : this.revocationReceipt.hashCode())) * 31;
        return result + (this.cancellationState != null ? this.cancellationState.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TrustRequestRecord(direction=" + this.direction + ", status=" + this.status + ", request=" + this.request
                + ", acceptance=" + this.acceptance + ", proofAck=" + this.proofAck + ", grant=" + this.grant
                + ", terminalControl=" + this.terminalControl + ", revocationReceipt=" + this.revocationReceipt
                + ", cancellationState=" + this.cancellationState + ")";
    }

    public final PublicIdentity getRequest() {
        return this.request;
    }

    public final TrustRequestStatus getStatus() {
        return this.status;
    }

    /**
     * Delegates to the request identity's peerIdFor after a null check on localPeerId, so the
     * result depends on the caller's peer id as well as on the request.
     */
    public final byte[] requestIdFor(byte[] localPeerId) {
        Intrinsics.checkNotNullParameter(localPeerId, "localPeerId");
        return this.request.peerIdFor(localPeerId);
    }

    /**
     * Hex form of the request identity's raw bytes, produced by HexKt.toHex.
     */
    public final String requestHex() {
        return HexKt.toHex(this.request.bytes);
    }
}
