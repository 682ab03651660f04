package app.call.mailbox;

/** What one request to the TURN broker gave: a body to parse or a failure. */
public abstract class BrokerResponse {
}
