/*
 * Callback that forwards a RendezvousEnvelope to the owner's current NativeSignalSession through
 * sendApplication, tagged with the generation captured at construction. It returns false when the
 * owner has no active session, otherwise whatever sendApplication returns.
 */
package app.signaling;

import app.browser.RendezvousEnvelope;

public final class SignalResponseHandler implements H6.c_2 {
    public final int variant;
    public final BrowserLinkManager owner;
    public final long generation;

    public SignalResponseHandler(BrowserLinkManager owner, long generation, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final Object c(Object obj) {
        RendezvousEnvelope response = (RendezvousEnvelope) obj;
        // Every variant forwards the response; only variant 0 checks it for null first.
        if (variant == 0) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
        }
        // Read once into a local so the null check and the call use the same session even if the
        // field changes meanwhile.
        NativeSignalSession session = this.owner.activeSession;
        boolean result;
        if (session == null) {
            result = false;
        } else {
            boolean response_status = session.sendApplication(this.generation, response);
            if (response_status) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
