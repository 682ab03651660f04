package app.browser;

import app.pairing.ViewHost;

public final class RendezvousSuccess extends RendezvousResult {
    public final ViewHost response;

    public RendezvousSuccess(ViewHost response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // The response is never printed, so logs omit it.
        return "BrowserRendezvousHttpSuccess(<redacted>)";
    }
}
