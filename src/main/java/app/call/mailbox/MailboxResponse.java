package app.call.mailbox;

import java.util.List;

/** A mailbox reply as CallGate parsed it: the registration's end for REGISTER, the queue for READ. */
public final class MailboxResponse {
    /**
     * As CallGate builds it, this is set only for REGISTER, and messages is filled only for READ.
     */
    public final Long registrationExpiresAt;
    public final List<MailboxMessage> messages;

    public MailboxResponse(Long registrationExpiresAt, List<MailboxMessage> messages) {
        this.registrationExpiresAt = registrationExpiresAt;
        this.messages = messages;
    }
}
