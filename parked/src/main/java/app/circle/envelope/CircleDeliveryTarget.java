/*
 * Immutable value recording the delivery state of one object to one peer: its kind, circle, object
 * and message ids, a status and the time of the last update. copy derives a new value that
 * defaults to DELIVERED with a given timestamp, and flag bits keep the old status or time. equals,
 * hashCode and toString all cover the same seven fields.
 */
package app.circle.envelope;

import app.renbero.circle.CircleDeliveryObjectKind;
import app.renbero.circle.CircleDeliveryTargetStatus;

import app.renbero.util.BuilderAppends;

public final class CircleDeliveryTarget {
    public final CircleDeliveryObjectKind kind;
    public final String circleIdHex;
    public final String objectIdHex;
    public final String peerHex;
    public final String messageIdHex;
    public final CircleDeliveryTargetStatus status;
    public final long updatedAtMs;

    public CircleDeliveryTarget(CircleDeliveryObjectKind circleDeliveryObjectKind, String circleIdHex, String objectIdHex, String peerHex, String messageIdHex, CircleDeliveryTargetStatus status, long updatedAtMs) {
        // circleIdHex, objectIdHex, messageIdHex and status pass through I6.m_2.e; kind and
        // peerHex are stored without it.
        I6.m_2.e(circleIdHex, "circleIdHex");
        I6.m_2.e(objectIdHex, "objectIdHex");
        I6.m_2.e(messageIdHex, "messageIdHex");
        I6.m_2.e(status, "status");
        this.kind = circleDeliveryObjectKind;
        this.circleIdHex = circleIdHex;
        this.objectIdHex = objectIdHex;
        this.peerHex = peerHex;
        this.messageIdHex = messageIdHex;
        this.status = status;
        this.updatedAtMs = updatedAtMs;
    }

    // Bit 0x20 keeps the current status instead of DELIVERED, bit 0x40 keeps the current timestamp.
    public static CircleDeliveryTarget copy(CircleDeliveryTarget circleDeliveryTarget, long j, int i) {
        // With flags 0, copy(t, 5000, 0) gives t as DELIVERED at 5000. With flags 96 (32 | 64) the
        // result equals t. With flags 64 alone the status becomes DELIVERED and t's timestamp
        // stays.
        CircleDeliveryTargetStatus circleDeliveryTargetStatus = CircleDeliveryTargetStatus.DELIVERED;
        CircleDeliveryObjectKind kind = circleDeliveryTarget.kind;
        String circleIdHex = circleDeliveryTarget.circleIdHex;
        String objectIdHex = circleDeliveryTarget.objectIdHex;
        String peerHex = circleDeliveryTarget.peerHex;
        String messageIdHex = circleDeliveryTarget.messageIdHex;
        if ((i & 32) != 0) {
            circleDeliveryTargetStatus = circleDeliveryTarget.status;
        }
        if ((i & 64) != 0) {
            j = circleDeliveryTarget.updatedAtMs;
        }
        circleDeliveryTarget.getClass();
        I6.m_2.e(circleIdHex, "circleIdHex");
        I6.m_2.e(objectIdHex, "objectIdHex");
        I6.m_2.e(messageIdHex, "messageIdHex");
        I6.m_2.e(circleDeliveryTargetStatus, "status");
        return new CircleDeliveryTarget(kind, circleIdHex, objectIdHex, peerHex, messageIdHex, circleDeliveryTargetStatus, j);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CircleDeliveryTarget)) {
            return false;
        }
        CircleDeliveryTarget other = (CircleDeliveryTarget) obj;
        // Every field takes part, so two targets that differ only in updatedAtMs are unequal.
        if (this.kind != other.kind || !I6.m_2.a(this.circleIdHex, other.circleIdHex) || !I6.m_2.a(this.objectIdHex, other.objectIdHex) || !I6.m_2.a(this.peerHex, other.peerHex) || !I6.m_2.a(this.messageIdHex, other.messageIdHex) || this.status != other.status || this.updatedAtMs != other.updatedAtMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the same seven fields as equals with factor 31, so equal targets hash alike.
        return Long.hashCode(this.updatedAtMs) + ((this.status.hashCode() + org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(this.kind.hashCode() * 31, 31, this.circleIdHex), 31, this.objectIdHex), 31, this.peerHex), 31, this.messageIdHex)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CircleDeliveryTarget(kind=");
        sb.append(this.kind);
        sb.append(", circleIdHex=");
        sb.append(this.circleIdHex);
        sb.append(", objectIdHex=");
        sb.append(this.objectIdHex);
        sb.append(", peerHex=");
        sb.append(this.peerHex);
        sb.append(", messageIdHex=");
        sb.append(this.messageIdHex);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", updatedAtMs=");
        return BuilderAppends.appendAndBuild(this.updatedAtMs, ")", sb);
    }
}
