/*
 * Handshake result for a refused session, holding only the RejectionReason.
 */
package app.transport.session;

import app.renbero.shared.core.RejectionReason;

public final class RejectedResponse implements HandshakeResult {
    public final RejectionReason reason;

    public RejectedResponse(RejectionReason reason) {
        this.reason = reason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RejectedResponse)) {
            return false;
        }
        // Reasons are compared with ==, so two responses match only when they hold the same reason
        // instance.
        return this.reason == ((RejectedResponse) obj).reason;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Rejected(reason=");
        stringBuilder.append(this.reason);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
