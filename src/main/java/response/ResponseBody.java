package response;

import app.browser.InboxMessage;

import java.util.List;

/** A rendezvous reply: until when a registration holds (register), or the waiting messages (read). */
public final class ResponseBody {
    public final Long registeredUntil;
    public final List<InboxMessage> messages;

    /**
     * Both fields may hold null; nothing here checks them.
     */
    public ResponseBody(Long registeredUntil, List<InboxMessage> messages) {
        this.registeredUntil = registeredUntil;
        this.messages = messages;
    }
}
