package app.call.mailbox;

import app.renbero.shared.call.CallMailboxHttpFailure;

/** A failed mailbox request; statusCode is the HTTP status where the relay answered. */
public final class HttpFailure extends HttpOutcome {
    public final CallMailboxHttpFailure failure;
    /**
     * Boxed so that it can be null when the request got no HTTP answer.
     */
    public final Integer statusCode;

    public HttpFailure(CallMailboxHttpFailure failure, Integer statusCode) {
        this.failure = failure;
        this.statusCode = statusCode;
    }
}
