/*
 * Wraps the response body of a successful rendezvous request.
 */
package app.browser;

import response.ResponseBody;

public final class RendezvousSuccess extends RendezvousResult {
    public final ResponseBody response;

    public RendezvousSuccess(ResponseBody response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // The body is never included in this text.
        return "BrowserRendezvousHttpSuccess(<redacted>)";
    }
}
