/*
 * Immutable value that pairs a circle join offer with a join request for one peer, along with an
 * invite hash, the two record ids and the two byte payloads. Equality, hashing and the text form
 * all work field by field.
 */
package app.circle.envelope;

import app.renbero.internal.DigestMixer;
import app.circle.CircleJoinOffer;
import app.circle.CircleJoinRequest;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import org.bouncycastle.jcajce.provider.digest.a_2;

public final class PendingPair {

    public final String inviteHash;

    public final String peerHex;

    public final CircleJoinOffer invite;

    public final CircleJoinRequest request;

    public final String inviteRecordId;

    public final String joinRecordId;

    public final byte[] inviteCt;

    public final byte[] joinCt;

    /**
     * peerHex and both record ids must be non-null; the hash, offer, request and both payloads may
     * be null. The byte arrays are stored as passed in.
     */
    public PendingPair(String inviteHash, String peerHex, CircleJoinOffer invite, CircleJoinRequest request, String inviteRecordId, String joinRecordId, byte[] inviteCt, byte[] joinCt) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        Intrinsics.checkNotNullParameter(inviteRecordId, "inviteRecordId");
        Intrinsics.checkNotNullParameter(joinRecordId, "joinRecordId");
        this.inviteHash = inviteHash;
        this.peerHex = peerHex;
        this.invite = invite;
        this.request = request;
        this.inviteRecordId = inviteRecordId;
        this.joinRecordId = joinRecordId;
        this.inviteCt = inviteCt;
        this.joinCt = joinCt;
    }

    /**
     * Compares the eight fields in order. The two byte arrays go through Intrinsics.areEqual,
     * which for arrays falls back to reference equality, so distinct arrays holding the same bytes
     * make two pairs unequal.
     */
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof PendingPair) || !Intrinsics.areEqual(this.inviteHash, ((PendingPair) that).inviteHash)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.peerHex, ((PendingPair) that).peerHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.invite, ((PendingPair) that).invite)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.request, ((PendingPair) that).request)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.inviteRecordId, ((PendingPair) that).inviteRecordId) || !Intrinsics.areEqual(this.joinRecordId, ((PendingPair) that).joinRecordId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.inviteCt, ((PendingPair) that).inviteCt)) {
            return false;
        }
        return Intrinsics.areEqual(this.joinCt, ((PendingPair) that).joinCt);
    }

    /**
     * Combines fields with a multiplier of 31 in the order equals uses, with null optional fields
     * counting as 0. joinCt is hashed by content through Arrays.hashCode, which gives 0 for null.
     */
    public final int hashCode() {
        int t = a_2.a((this.inviteHash == null ? 0 : this.inviteHash.hashCode()) * 31, 31, this.peerHex);
        int t2 = ((this.invite == null ? 0 : this.invite.hashCode()) + t) * 31;
        int t3 = DigestMixer.mix(a_2.a(a_2.a(((this.request == null ? 0 : this.request.hashCode()) + t2) * 31, 31, this.inviteRecordId), 31, this.joinRecordId), 31, this.inviteCt);
        return Arrays.hashCode(this.joinCt) + t3;
    }

    /**
     * Prints both payloads element by element through Arrays.toString instead of as array
     * references.
     */
    public final String toString() {
        return "PendingPair(inviteHash=" + this.inviteHash + ", peerHex=" + this.peerHex + ", invite=" + this.invite + ", request=" + this.request + ", inviteRecordId=" + this.inviteRecordId + ", joinRecordId=" + this.joinRecordId + ", inviteCt=" + Arrays.toString(this.inviteCt) + ", joinCt=" + Arrays.toString(this.joinCt) + ")";
    }
}
