/*
 * Holds the two TURN flags of a browser-link call as an immutable value, rejecting the one
 * combination where relay-only is set without a TURN request; equality and hashing follow both
 * flags.
 */
package app.call.mailbox;

/**
 * Whether a browser-link call requests TURN material, and whether it is relay-only.
 * Relay-only requires that TURN material is requested.
 */
public final class BrowserLinkTurnRequest {
    public final boolean requested;
    public final boolean relayOnly;

    public BrowserLinkTurnRequest(boolean requested, boolean relayOnly) {
        this.requested = requested;
        this.relayOnly = relayOnly;
        // Of the four flag pairs only requested=false with relayOnly=true is refused, so every
        // instance that exists keeps the rule that relay-only implies requested.
        if (relayOnly && !requested) {
            throw new IllegalArgumentException("relay-only browser link requires TURN request");
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowserLinkTurnRequest)) {
            return false;
        }
        BrowserLinkTurnRequest request = (BrowserLinkTurnRequest) other;
        if (requested != request.requested) {
            return false;
        }
        return relayOnly == request.relayOnly;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so requested=true,
        // relayOnly=false hashes to 1231 * 31 + 1237 = 39398.
        int result = Boolean.hashCode(requested) * 31;
        return Boolean.hashCode(relayOnly) + result;
    }

    @Override
    public final String toString() {
        return "BrowserLinkTurnRequest(requested=" + requested + ", relayOnly=" + relayOnly + ")";
    }
}
