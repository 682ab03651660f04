package app.call.mailbox;

/** What one mailbox request came to: an HttpSuccess with the parsed reply or an HttpFailure. */
public abstract class HttpOutcome {
}
