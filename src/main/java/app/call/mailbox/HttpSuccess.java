package app.call.mailbox;

/**
 * The successful outcome. It holds the parsed reply as given, without copying it.
 */
public final class HttpSuccess extends HttpOutcome {
    public final MailboxResponse value;

    public HttpSuccess(MailboxResponse value) {
        this.value = value;
    }
}
