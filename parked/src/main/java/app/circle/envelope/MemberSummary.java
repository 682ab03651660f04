/*
 * Immutable value record for one circle member: its root identity id, its role, how many devices
 * it has, whether it is the local member and whether it may be removed. Equality compares all five
 * fields. Hashing folds them in the same order, and reads the identity id through the content of
 * its bytes array.
 */
package app.circle.envelope;

import kotlin.jvm.internal.Intrinsics;
import app.renbero.shared.circle.CircleRole;
import app.circle.CircleId;

import java.util.Arrays;

public final class MemberSummary {
    public final CircleId rootIdentityId;
    public final CircleRole role;
    public final int deviceCount;
    public final boolean isLocal;
    public final boolean canRemove;

    /**
     * Only role is null-checked, but hashCode reads rootIdentityId.bytes, so a summary that gets
     * hashed needs a non-null id.
     */
    public MemberSummary(CircleId circleId, CircleRole circleRole, int deviceCount, boolean isLocal, boolean canRemove) {
        Intrinsics.checkNotNullParameter(circleRole, "role");
        this.rootIdentityId = circleId;
        this.role = circleRole;
        this.deviceCount = deviceCount;
        this.isLocal = isLocal;
        this.canRemove = canRemove;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemberSummary)) {
            return false;
        }
        MemberSummary memberSummary = (MemberSummary) obj;
        // Identity ids are compared through CircleId's own equals, while hashCode uses
        // Arrays.hashCode, which depends only on byte content.
        if (!Intrinsics.areEqual(this.rootIdentityId, memberSummary.rootIdentityId)) {
            return false;
        }
        // Role is compared by reference.
        if (this.role != memberSummary.role) {
            return false;
        }
        if (this.deviceCount != memberSummary.deviceCount) {
            return false;
        }
        if (this.isLocal != memberSummary.isLocal) {
            return false;
        }
        return this.canRemove == memberSummary.canRemove;
    }

    @Override
    public final int hashCode() {
        // The fold works from the inside out: id bytes, then role, deviceCount, isLocal and
        // canRemove, each earlier total multiplied by 31.
        return Boolean.hashCode(this.canRemove) + (((Integer.hashCode(this.deviceCount) + (this.role.hashCode() + (Arrays.hashCode(this.rootIdentityId.bytes) * 31)) * 31) * 31 + Boolean.hashCode(this.isLocal)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CircleMemberSummary(rootIdentityId=");
        sb.append(this.rootIdentityId);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", deviceCount=");
        sb.append(this.deviceCount);
        sb.append(", isLocal=");
        sb.append(this.isLocal);
        sb.append(", canRemove=");
        sb.append(this.canRemove);
        sb.append(')');
        return sb.toString();
    }
}
