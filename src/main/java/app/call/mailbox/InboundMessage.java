package app.call.mailbox;

/** The two directions of one call-mailbox grant: contexts for our mailbox and the peer's, with the grant's window. */
public final class InboundMessage {
    public final CallMailboxContext local;
    public final CallMailboxContext peer;
    public final long issuedAtMs;
    public final long expiresAtMs;

    public InboundMessage(CallMailboxContext local, CallMailboxContext peer, long issuedAtMs, long expiresAtMs) {
        this.local = local;
        this.peer = peer;
        this.issuedAtMs = issuedAtMs;
        this.expiresAtMs = expiresAtMs;
    }

    /** The same grant: both contexts and the window are equal. */
    public boolean matches(InboundMessage other) {
        // The context arrays compare by content, so separately decoded copies of one grant match.
        // Two null arrays also compare equal.
        return java.util.Arrays.equals(local.context, other.local.context) && java.util.Arrays.equals(peer.context, other.peer.context)
                && issuedAtMs == other.issuedAtMs && expiresAtMs == other.expiresAtMs;
    }
}
