package app.call.mailbox;

import java.util.Arrays;

/** One sealed envelope as the relay keeps it: its id, the sealed bytes and the relay's expiry. */
public final class MailboxMessage {
    public final byte[] id;
    public final byte[] sealed;
    public final long expiresAtMs;

    public MailboxMessage(byte[] id, byte[] sealed, long expiresAtMs) {
        this.id = id;
        this.sealed = sealed;
        this.expiresAtMs = expiresAtMs;
    }

    /** The opened message is the one the relay announced: same id and same expiry. */
    public boolean matches(CallMailboxMessage message) {
        // The relay's id is checked against header and its expiry against receivedAt. Ids compare
        // by content, not by identity.
        return Arrays.equals(id, message.header) && expiresAtMs == message.receivedAt;
    }
}
