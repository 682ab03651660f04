/*
 * Records, for one circle, its current epoch, its member count and the epochs available locally,
 * as an immutable value with equality, hashing and a text form over those four fields.
 * KeyOrderComparator sorts these by circle id when its kind is not 0.
 */
package app.circle.envelope;

import app.circle.CircleId2;
import runtime.Preconditions;

import java.util.Arrays;
import java.util.List;

/** Summary of one circle's state. */
public final class CircleMemberRef {
    public final CircleId2 circleId;

    public final long currentEpoch;

    public final int memberCount;

    /**
     * A raw List with no null check, stored as given. Later changes to that list show through this
     * object and change its hash.
     */
    public final List locallyAvailableEpochs;

    public CircleMemberRef(CircleId2 circleId2, long j, int i, List list) {
        Preconditions.checkNotNullParameter(circleId2, "circleId");
        this.circleId = circleId2;
        this.currentEpoch = j;
        this.memberCount = i;
        this.locallyAvailableEpochs = list;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CircleMemberRef checked)) {
            return false;
        }
        if (!Preconditions.areEqual(this.circleId, checked.circleId)) {
            return false;
        }
        if (this.currentEpoch != checked.currentEpoch) {
            return false;
        }
        if (this.memberCount != checked.memberCount) {
            return false;
        }
        if (!Preconditions.areEqual(this.locallyAvailableEpochs, checked.locallyAvailableEpochs)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Begins with Arrays.hashCode of the circle id's bytes times 31, passes currentEpoch and
        // memberCount through the a_2 helpers, then adds the list's own hash, which depends on
        // element order.
        return this.locallyAvailableEpochs.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.b(this.memberCount, com.google.crypto.tink.shaded.protobuf.a_2.e(this.currentEpoch, Arrays.hashCode(this.circleId.bytes) * 31, 31), 31);
    }

    public final String toString() {
        CircleId2 circleId2 = this.circleId;
        long j = this.currentEpoch;
        int i = this.memberCount;
        List list = this.locallyAvailableEpochs;
        StringBuilder sb = new StringBuilder();
        // Printed under the label CircleStateSummary rather than the class name.
        sb.append("CircleStateSummary(circleId=");
        sb.append(circleId2);
        sb.append(", currentEpoch=");
        sb.append(j);
        sb.append(", memberCount=");
        sb.append(i);
        sb.append(", locallyAvailableEpochs=");
        sb.append(list);
        sb.append(")");
        return sb.toString();
    }
}
