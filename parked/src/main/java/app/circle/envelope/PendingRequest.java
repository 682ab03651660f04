/*
 * Records a peer's request to join a circle: the request id, the target circle, the peer's hex
 * text, the root identity id, the requested role and the request time in milliseconds. It is an
 * immutable value whose equals, hashCode and toString cover all six fields.
 */
package app.circle.envelope;

import app.renbero.shared.circle.CircleRole;
import app.circle.CircleId;
import app.circle.CircleId2;
import app.renbero.internal.DigestMixer;
import runtime.Preconditions;

/** Pending request of a peer to join a circle. */
public final class PendingRequest {
    public final String joinId;

    public final CircleId2 circleId;

    public final String peerHex;

    /**
     * Typed CircleId, unlike circleId, which is CircleId2; hashing reads its bytes field.
     */
    public final CircleId rootIdentityId;

    public final CircleRole requestedRole;

    public final long requestedAtMs;

    /**
     * Only circleId, peerHex and requestedRole are null-checked. joinId and rootIdentityId are
     * stored as given.
     */
    public PendingRequest(String str, CircleId2 circleId2, String str2, CircleId circleId, CircleRole circleRole, long j) {
        Preconditions.checkNotNullParameter(circleId2, "circleId");
        Preconditions.checkNotNullParameter(str2, "peerHex");
        Preconditions.checkNotNullParameter(circleRole, "requestedRole");
        this.joinId = str;
        this.circleId = circleId2;
        this.peerHex = str2;
        this.rootIdentityId = circleId;
        this.requestedRole = circleRole;
        this.requestedAtMs = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingRequest checked)) {
            return false;
        }
        if (!Preconditions.areEqual(this.joinId, checked.joinId)) {
            return false;
        }
        if (!Preconditions.areEqual(this.circleId, checked.circleId)) {
            return false;
        }
        if (!Preconditions.areEqual(this.peerHex, checked.peerHex)) {
            return false;
        }
        if (!Preconditions.areEqual(this.rootIdentityId, checked.rootIdentityId)) {
            return false;
        }
        // The role and the time are compared with !=, so the role is compared by reference.
        if (this.requestedRole != checked.requestedRole) {
            return false;
        }
        if (this.requestedAtMs != checked.requestedAtMs) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Chains joinId's hash, circleId's bytes, peerHex and rootIdentityId's bytes through
        // DigestMixer and the a_2 helpers, adds the role's hash, multiplies by 31 and adds
        // Long.hashCode of the time. Long.hashCode XORs the high and low 32 bits, so for example
        // 2^32 + 1 hashes to 0.
        return Long.hashCode(this.requestedAtMs) + (this.requestedRole.hashCode() + DigestMixer.hashBytes(org.bouncycastle.jcajce.provider.digest.a_2.a(DigestMixer.hashBytes(this.joinId.hashCode() * 31, 31, this.circleId.bytes), 31, this.peerHex), 31, this.rootIdentityId.bytes)) * 31;
    }

    public final String toString() {
        String str = this.joinId;
        CircleId2 circleId2 = this.circleId;
        String str2 = this.peerHex;
        CircleId circleId = this.rootIdentityId;
        CircleRole circleRole = this.requestedRole;
        long j = this.requestedAtMs;
        StringBuilder sb = new StringBuilder();
        // Printed under the label PendingCircleJoin, with joinId shown as id=.
        sb.append("PendingCircleJoin(id=");
        sb.append(str);
        sb.append(", circleId=");
        sb.append(circleId2);
        sb.append(", peerHex=");
        sb.append(str2);
        sb.append(", rootIdentityId=");
        sb.append(circleId);
        sb.append(", requestedRole=");
        sb.append(circleRole);
        sb.append(", requestedAtMs=");
        sb.append(j);
        sb.append(")");
        return sb.toString();
    }
}
