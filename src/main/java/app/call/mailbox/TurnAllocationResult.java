package app.call.mailbox;

import java.util.List;

/**
 * The outcome of one allocation attempt.
 *
 * servers: the servers for the ICE configuration.
 * failure: the failure, if any.
 */
public final class TurnAllocationResult {
    public final List<CallIceServer> servers;
    public final TurnBrokerFailure failure;

    public TurnAllocationResult(List<CallIceServer> servers, TurnBrokerFailure failure) {
        this.servers = servers;
        this.failure = failure;
    }

    /**
     * Servers are redacted because they can carry TURN credentials.
     */
    @Override
    public final String toString() {
        return "TurnAllocationResult(servers=<redacted>, failure=" + failure + ")";
    }
}
