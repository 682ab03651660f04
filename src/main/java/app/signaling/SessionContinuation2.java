/*
 * Suspended-call state for BrowserLinkManager.requestTurnCredentials, holding a TurnBrokerClient,
 * a BrowserLinkTurnRequest and a generation; m saves the resumed value, sets labelBits' top bit
 * and calls requestTurnCredentials with itself.
 */
package app.signaling;

import app.call.mailbox.BrowserLinkTurnRequest;
import app.call.mailbox.TurnBrokerClient;

public final class SessionContinuation2 extends z6.c_2 {
    public final BrowserLinkManager client;

    public TurnBrokerClient session;
    public BrowserLinkTurnRequest callback;
    public long generation;
    public Object result;
    public int labelBits;

    public SessionContinuation2(BrowserLinkManager client, z6.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object m(Object obj) {
        result = obj;
        labelBits |= Integer.MIN_VALUE;
        return client.requestTurnCredentials(null, 0L, this);
    }
}
