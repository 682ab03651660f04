package request;

import app.renbero.shared.call.CallMailboxHttpAction;

/** One JSON request to the call mailbox, built by CallGate. */
public final class MailboxRequest {
    public final CallMailboxHttpAction action;
    public final byte[] body;

    /**
     * body is kept as given, not copied, so later changes to the array show here.
     */
    public MailboxRequest(CallMailboxHttpAction action, byte[] body) {
        this.action = action;
        this.body = body;
    }
}
