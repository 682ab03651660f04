/*
 * Immutable value record for the delivery progress of one message: its content id in hex, its
 * content kind, and how many devices received it out of how many were targeted. For example,
 * deliveredDevices 2 with targetDevices 3 means one device is still outstanding. Equality and
 * hashing cover all four fields.
 */
package app.circle.envelope;

import kotlin.jvm.internal.Intrinsics;
import app.renbero.shared.circle.CircleContentKind;

public final class MessageDeliverySummary {
    public final String contentIdHex;
    public final CircleContentKind kind;
    public final int deliveredDevices;
    public final int targetDevices;

    /**
     * Only contentIdHex is null-checked; hashCode calls kind.hashCode(), so hashing needs a
     * non-null kind.
     */
    public MessageDeliverySummary(String contentIdHex, CircleContentKind circleContentKind, int deliveredDevices, int targetDevices) {
        Intrinsics.checkNotNullParameter(contentIdHex, "contentIdHex");
        this.contentIdHex = contentIdHex;
        this.kind = circleContentKind;
        this.deliveredDevices = deliveredDevices;
        this.targetDevices = targetDevices;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageDeliverySummary)) {
            return false;
        }
        MessageDeliverySummary messageDeliverySummary = (MessageDeliverySummary) obj;
        if (!Intrinsics.areEqual(this.contentIdHex, messageDeliverySummary.contentIdHex)) {
            return false;
        }
        // Kind is compared by reference.
        if (this.kind != messageDeliverySummary.kind) {
            return false;
        }
        if (this.deliveredDevices != messageDeliverySummary.deliveredDevices) {
            return false;
        }
        return this.targetDevices == messageDeliverySummary.targetDevices;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so with contentIdHex hash h, kind hash k, 2
        // delivered and 3 targeted the result is ((h*31+k)*31+2)*31+3.
        return Integer.hashCode(this.targetDevices) + ((Integer.hashCode(this.deliveredDevices) + (this.kind.hashCode() + (this.contentIdHex.hashCode() * 31)) * 31) * 31);
    }

    @Override
    public final String toString() {
        return "CircleMessageDeliverySummary(contentIdHex=" + this.contentIdHex + ", kind=" + this.kind + ", deliveredDevices=" + this.deliveredDevices + ", targetDevices=" + this.targetDevices + ')';
    }
}
