package app.call.mailbox;

import java.util.List;

/**
 * The outcome of mapping one broker response.
 *
 * servers: the ICE servers taken from the response.
 * usable:  whether the servers can be used.
 * failure: the typed failure, if any.
 */
public final class TurnAllocationOutcome {
    public final List<CallIceServer> servers;
    public final boolean usable;
    public final TurnBrokerFailure failure;

    /**
     * No check ties usable to failure; callers must read both fields.
     */
    public TurnAllocationOutcome(List<CallIceServer> servers, boolean usable, TurnBrokerFailure failure) {
        this.servers = servers;
        this.usable = usable;
        this.failure = failure;
    }
}
