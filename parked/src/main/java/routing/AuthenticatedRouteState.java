/*
 * Describes one transport's attachment. It holds flags for consent, connection, authentication and
 * reachability, plus a transition time, queue and ack counters, the last send and receive results,
 * and timeouts for each direction. The constructor stores every field and then checks their
 * ranges, throwing IllegalArgumentException at the first value out of range. isUsable combines the
 * flags into one readiness answer, which the runtime snapshot relies on. equals covers every
 * stored field. hashCode and toString also include capabilityAvailable, fixed at true.
 */
package routing;

import app.renbero.shared.routing.RouteIoResult;
import app.renbero.shared.routing.TransportKind;

public final class AuthenticatedRouteState {
    public final TransportKind transport;
    /**
     * Must be strictly positive, so zero is rejected along with negative values.
     */
    public final long attachToken;
    
    // capabilityAvailable has no field; it is always true.
    public final boolean consentGranted;
    public final boolean connected;
    public final boolean authenticated;
    public final boolean reachable;
    public final long transitionMonotonicMs;
    /**
     * Both counters accept zero but reject negative values.
     */
    public final int queueDepth;
    public final long deliveryAcksReceived;
    /**
     * equals compares both results with ==, by reference, not with equals.
     */
    public final RouteIoResult lastSendResult;
    public final RouteIoResult lastReceiveResult;
    /**
     * Both timeouts must lie in 1 to 60000 inclusive: 60000 passes, while 0 and 60001 throw.
     */
    public final long sendTimeoutMs;
    public final long receiveTimeoutMs;

    public AuthenticatedRouteState(
            TransportKind transport,
            long attachToken,
            boolean consentGranted,
            boolean connected,
            boolean authenticated,
            boolean reachable,
            long transitionMonotonicMs,
            int queueDepth,
            long deliveryAcksReceived,
            RouteIoResult lastSendResult,
            RouteIoResult lastReceiveResult,
            long sendTimeoutMs,
            long receiveTimeoutMs) {
        this.transport = transport;
        this.attachToken = attachToken;
        this.consentGranted = consentGranted;
        this.connected = connected;
        this.authenticated = authenticated;
        this.reachable = reachable;
        this.transitionMonotonicMs = transitionMonotonicMs;
        this.queueDepth = queueDepth;
        this.deliveryAcksReceived = deliveryAcksReceived;
        this.lastSendResult = lastSendResult;
        this.lastReceiveResult = lastReceiveResult;
        this.sendTimeoutMs = sendTimeoutMs;
        this.receiveTimeoutMs = receiveTimeoutMs;

        // The checks run in this order, so when several values are bad, the message names only the
        // first one that fails.
        if (attachToken <= 0) {
            throw new IllegalArgumentException("attachToken must be positive");
        }
        if (transitionMonotonicMs < 0) {
            throw new IllegalArgumentException("transitionMonotonicMs must be non-negative");
        }
        if (queueDepth < 0) {
            throw new IllegalArgumentException("queueDepth must be non-negative");
        }
        if (deliveryAcksReceived < 0) {
            throw new IllegalArgumentException("deliveryAcksReceived must be non-negative");
        }
        // The exclusive bound of 60001 makes 60000 the largest accepted value.
        if (sendTimeoutMs < 1 || sendTimeoutMs >= 60001) {
            throw new IllegalArgumentException("sendTimeoutMs must be bounded");
        }
        if (receiveTimeoutMs < 1 || receiveTimeoutMs >= 60001) {
            throw new IllegalArgumentException("receiveTimeoutMs must be bounded");
        }
    }

    /**
     * Consent, authentication and reachability are required for every transport. Trace: with those
     * three true and connected false, ENCRYPTED_MAILBOX returns true, while BLE falls through and
     * returns false.
     */
    public final boolean isUsable() {
        if (!consentGranted || !authenticated || !reachable) {
            return false;
        }
        if (transport == TransportKind.ENCRYPTED_MAILBOX) {
            return true;
        }
        return connected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AuthenticatedRouteState)) return false;
        AuthenticatedRouteState that = (AuthenticatedRouteState) other;
        // Transports are compared by identity, which is correct for enum constants.
        return transport == that.transport &&
               attachToken == that.attachToken &&
               consentGranted == that.consentGranted &&
               connected == that.connected &&
               authenticated == that.authenticated &&
               reachable == that.reachable &&
               transitionMonotonicMs == that.transitionMonotonicMs &&
               queueDepth == that.queueDepth &&
               deliveryAcksReceived == that.deliveryAcksReceived &&
               lastSendResult == that.lastSendResult &&
               lastReceiveResult == that.lastReceiveResult &&
               sendTimeoutMs == that.sendTimeoutMs &&
               receiveTimeoutMs == that.receiveTimeoutMs;
    }

    @Override
    public int hashCode() {
        int result = transport.hashCode();
        result = 31 * result + Long.hashCode(attachToken);
        // A constant term here shifts every hash equally, so it never separates two states.
        result = 31 * result + Boolean.hashCode(true); // capabilityAvailable
        result = 31 * result + Boolean.hashCode(consentGranted);
        result = 31 * result + Boolean.hashCode(connected);
        result = 31 * result + Boolean.hashCode(authenticated);
        result = 31 * result + Boolean.hashCode(reachable);
        result = 31 * result + Long.hashCode(transitionMonotonicMs);
        result = 31 * result + Integer.hashCode(queueDepth);
        result = 31 * result + Long.hashCode(deliveryAcksReceived);
        result = 31 * result + lastSendResult.hashCode();
        result = 31 * result + lastReceiveResult.hashCode();
        result = 31 * result + Long.hashCode(sendTimeoutMs);
        result = 31 * result + Long.hashCode(receiveTimeoutMs);
        return result;
    }

    @Override
    public String toString() {
        return "AuthenticatedRouteState(" +
               "transport=" + transport +
               ", attachToken=" + attachToken +
               ", capabilityAvailable=true" + // no field, always true
               ", consentGranted=" + consentGranted +
               ", connected=" + connected +
               ", authenticated=" + authenticated +
               ", reachable=" + reachable +
               ", transitionMonotonicMs=" + transitionMonotonicMs +
               ", queueDepth=" + queueDepth +
               ", deliveryAcksReceived=" + deliveryAcksReceived +
               ", lastSendResult=" + lastSendResult +
               ", lastReceiveResult=" + lastReceiveResult +
               ", sendTimeoutMs=" + sendTimeoutMs +
               ", receiveTimeoutMs=" + receiveTimeoutMs +
               ")";
    }
}
