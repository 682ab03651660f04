/*
 * Handshake result for an accepted session. It carries the chosen protocol number, the transport
 * and feature sets, and the frame and file size limits, all stored as given without checks.
 * Equality compares all five fields, and hashCode and toString are built from the same fields in
 * the order of the constructor parameters.
 */
package app.transport.session;

import runtime.Intrinsics;

import java.util.Set;

public final class AcceptedResponse implements HandshakeResult {
    public final int maxFrameBytes;
    public final long maxFileBytes;
    public final int protocol;
    public final Set transports;
    public final Set features;

    public AcceptedResponse(int protocol, Set transports, Set features, int maxFrameBytes, long maxFileBytes) {
        this.protocol = protocol;
        this.transports = transports;
        this.features = features;
        this.maxFrameBytes = maxFrameBytes;
        this.maxFileBytes = maxFileBytes;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Uses instanceof, but the class is final, so only another AcceptedResponse can match.
        if (!(other instanceof AcceptedResponse)) {
            return false;
        }
        AcceptedResponse acceptedResponse = (AcceptedResponse) other;
        if (this.protocol != acceptedResponse.protocol) {
            return false;
        }
        // Set fields are compared by value through Intrinsics.areEqual, not by reference.
        if (!Intrinsics.areEqual(this.transports, acceptedResponse.transports)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.features, acceptedResponse.features)) {
            return false;
        }
        if (this.maxFrameBytes != acceptedResponse.maxFrameBytes) {
            return false;
        }
        if (this.maxFileBytes == acceptedResponse.maxFileBytes) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Folds protocol, transports, features, maxFrameBytes and maxFileBytes in that order.
        // Before each next hash is added, the running value is multiplied by 31, so the hash
        // covers exactly the fields that equals compares.
        return Long.hashCode(this.maxFileBytes) + (Integer.hashCode(this.maxFrameBytes) + (this.features.hashCode() + ((this.transports.hashCode() + (Integer.hashCode(this.protocol) * 31)) * 31)) * 31) * 31;
    }

    /**
     * Gives text such as "Accepted(protocol=2, transports=[...], features=[...],
     * maxFrameBytes=4096, maxFileBytes=0)".
     */
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Accepted(protocol=");
        stringBuilder.append(this.protocol);
        stringBuilder.append(", transports=");
        stringBuilder.append(this.transports);
        stringBuilder.append(", features=");
        stringBuilder.append(this.features);
        stringBuilder.append(", maxFrameBytes=");
        stringBuilder.append(this.maxFrameBytes);
        stringBuilder.append(", maxFileBytes=");
        stringBuilder.append(this.maxFileBytes);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
