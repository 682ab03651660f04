package app.browser;

import app.renbero.shared.online.BrowserRendezvousHttpAction;

/** One request to the rendezvous endpoint: its action and JSON body. */
public final class PreparedRequest {
    public final BrowserRendezvousHttpAction action;
    public final byte[] body;

    public PreparedRequest(BrowserRendezvousHttpAction action, byte[] body) {
        this.action = action;
        this.body = body;
    }

    @Override
    public String toString() {
        // The body carries tokens and ciphertext, so only the action is printed.
        return "BrowserRendezvousHttpRequest(" + action + ", <redacted>)";
    }
}
