/*
 * Describes one active invite to a circle with eleven fields: which circle and epoch it is for,
 * the enrollment bundle and sas strings, an optional public label, the member count, the creation
 * and expiry times, a discoverable flag and a status. Instances are immutable. copy builds a
 * changed one by carrying every field over except discoverable and, depending on a bit mask,
 * status. equals, hashCode and toString each cover all eleven fields, and the property-reference
 * classes in this package read createdAtMs and inviteId from it.
 */
package app.circle.envelope;

import app.renbero.circle.ActiveCircleInviteStatus;
import app.circle.CircleId2;
import app.renbero.internal.DigestMixer;
import runtime.Preconditions;

/** Metadata of an active circle invite. */
public final class CircleInvite {
    public final String inviteId;

    public final CircleId2 circleId;

    public final long epoch;

    public final String enrollmentBundle;

    public final String sas;

    /**
     * May be null, since unlike the other object fields it is not passed to checkNotNullParameter.
     */
    public final String publicLabel;

    public final int memberCount;

    public final long createdAtMs;

    public final long expiresAtMs;

    public final boolean discoverable;

    public final ActiveCircleInviteStatus status;

    /**
     * Null-checks the id, circle id, bundle, sas and status. publicLabel and the primitive fields
     * are taken as given, and nothing enforces an order between createdAtMs and expiresAtMs.
     */
    public CircleInvite(String str, CircleId2 circleId2, long j, String str2, String str3, String str4, int i, long j2, long j3, boolean z, ActiveCircleInviteStatus activeCircleInviteStatus) {
        Preconditions.checkNotNullParameter(str, "id");
        Preconditions.checkNotNullParameter(circleId2, "circleId");
        Preconditions.checkNotNullParameter(str2, "enrollmentBundle");
        Preconditions.checkNotNullParameter(str3, "sas");
        Preconditions.checkNotNullParameter(activeCircleInviteStatus, "status");
        this.inviteId = str;
        this.circleId = circleId2;
        this.epoch = j;
        this.enrollmentBundle = str2;
        this.sas = str3;
        this.publicLabel = str4;
        this.memberCount = i;
        this.createdAtMs = j2;
        this.expiresAtMs = j3;
        this.discoverable = z;
        this.status = activeCircleInviteStatus;
    }

    /**
     * Always takes discoverable from z. It takes status from invite when bit 1024 of i2 is set and
     * from the argument otherwise. Example: copy(x, true, S, 1024) keeps x.status and only sets
     * discoverable, while copy(x, false, S, 0) replaces both. No other bit of i2 is read.
     */
    public static CircleInvite copy(CircleInvite invite, boolean z, ActiveCircleInviteStatus activeCircleInviteStatus, int i2) {
        String id = invite.inviteId;
        CircleId2 circleId = invite.circleId;
        long jLongValue = invite.epoch;
        String bundle = invite.enrollmentBundle;
        String sas = invite.sas;
        String publicLabel = invite.publicLabel;
        int memberCount = invite.memberCount;
        long createdAt = invite.createdAtMs;
        long expiresAt = invite.expiresAtMs;
        ActiveCircleInviteStatus status = (i2 & 1024) != 0 ? invite.status : activeCircleInviteStatus;
        invite.getClass();
        // Repeats the constructor's checks. Status is the one that can newly differ, because the
        // argument status is used whenever bit 1024 is clear.
        Preconditions.checkNotNullParameter(id, "id");
        Preconditions.checkNotNullParameter(circleId, "circleId");
        Preconditions.checkNotNullParameter(bundle, "enrollmentBundle");
        Preconditions.checkNotNullParameter(sas, "sas");
        Preconditions.checkNotNullParameter(status, "status");
        return new CircleInvite(id, circleId, jLongValue, bundle, sas, publicLabel, memberCount, createdAt, expiresAt, z, status);
    }

    /**
     * Compares fields in declaration order and stops at the first mismatch; status is compared by
     * reference with != rather than with equals.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CircleInvite checked)) {
            return false;
        }
        if (!Preconditions.areEqual(this.inviteId, checked.inviteId)) {
            return false;
        }
        if (!Preconditions.areEqual(this.circleId, checked.circleId)) {
            return false;
        }
        if (this.epoch != checked.epoch) {
            return false;
        }
        if (!Preconditions.areEqual(this.enrollmentBundle, checked.enrollmentBundle)) {
            return false;
        }
        if (!Preconditions.areEqual(this.sas, checked.sas)) {
            return false;
        }
        if (!Preconditions.areEqual(this.publicLabel, checked.publicLabel)) {
            return false;
        }
        if (this.memberCount != checked.memberCount) {
            return false;
        }
        if (this.createdAtMs != checked.createdAtMs) {
            return false;
        }
        if (this.expiresAtMs != checked.expiresAtMs) {
            return false;
        }
        if (this.discoverable != checked.discoverable) {
            return false;
        }
        if (this.status != checked.status) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from inviteId's hash times 31 and passes it, with the raw bytes of circleId, to
        // DigestMixer.hashBytes.
        int idHash = DigestMixer.hashBytes(this.inviteId.hashCode() * 31, 31, this.circleId.bytes);
        // Feeds epoch, enrollmentBundle, sas and publicLabel to the a_2 helpers one after another,
        // each step taking the previous result and 31.
        int textHash = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.e(this.epoch, idHash, 31), 31, this.enrollmentBundle), 31, this.sas), 31, this.publicLabel);
        int countHash = com.google.crypto.tink.shaded.protobuf.a_2.b(this.memberCount, textHash, 31);
        int createdHash = com.google.crypto.tink.shaded.protobuf.a_2.e(this.createdAtMs, countHash, 31);
        // memberCount, createdAtMs, expiresAtMs and discoverable continue the same chain, and the
        // status hash is added last. Any field added to equals needs a step here too, so that
        // equal invites keep equal hashes.
        int flagHash = com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.e(this.expiresAtMs, createdHash, 31), 31, this.discoverable);
        return this.status.hashCode() + flagHash;
    }

    public final String toString() {
        String str = this.inviteId;
        CircleId2 circleId2 = this.circleId;
        long j = this.epoch;
        String str2 = this.enrollmentBundle;
        String str3 = this.sas;
        String str4 = this.publicLabel;
        int i = this.memberCount;
        long j2 = this.createdAtMs;
        long j3 = this.expiresAtMs;
        boolean z = this.discoverable;
        ActiveCircleInviteStatus status = this.status;
        StringBuilder sb = new StringBuilder();
        // Labels the output ActiveCircleInvite and prints every field, with enrollmentBundle and
        // sas in full.
        sb.append("ActiveCircleInvite(id=");
        sb.append(str);
        sb.append(", circleId=");
        sb.append(circleId2);
        sb.append(", epoch=");
        sb.append(j);
        sb.append(", enrollmentBundle=");
        sb.append(str2);
        sb.append(", sas=");
        sb.append(str3);
        sb.append(", publicLabel=");
        sb.append(str4);
        sb.append(", memberCount=");
        sb.append(i);
        sb.append(", createdAtMs=");
        sb.append(j2);
        sb.append(", expiresAtMs=");
        sb.append(j3);
        sb.append(", discoverable=");
        sb.append(z);
        sb.append(", status=");
        sb.append(status);
        sb.append(")");
        return sb.toString();
    }
}
