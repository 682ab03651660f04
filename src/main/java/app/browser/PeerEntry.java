package app.browser;

/**
 * One known browser: the reconnect id its grants belong to, whether reconnects are on, when the
 * link was made, and the hex of the grant issued to it and the one received from it.
 */
public final class PeerEntry {
    public final long reconnectId;
    public final boolean enabled;
    public final long grantedAt;
    public final String outgoingGrant;
    public final String incomingGrant;

    /**
     * Either grant stays null until GrantAction stores it, and it is never replaced after that.
     */
    public PeerEntry(long reconnectId, boolean enabled, long grantedAt, String outgoingGrant, String incomingGrant) {
        this.reconnectId = reconnectId;
        this.enabled = enabled;
        this.grantedAt = grantedAt;
        this.outgoingGrant = outgoingGrant;
        this.incomingGrant = incomingGrant;
    }
}
