/*
 * Observes setting a remote description for a PeerSession: success runs the optional onSuccess
 * callback, and either failure callback fails the session with a fixed message, while
 * onCreateSuccess does nothing.
 */
package app.signaling;

import kotlin.jvm.functions.Function0;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class RemoteSdpObserver implements SdpObserver {
    public final Function0<?> onSuccess;
    public final PeerSession owner;

    public RemoteSdpObserver(Function0<?> actionInvoker, PeerSession owner) {
        this.onSuccess = actionInvoker;
        this.owner = owner;
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
    }

    @Override
    public void onSetSuccess() {
        Function0<?> actionInvoker = this.onSuccess;
        // A null callback makes a successful set a no-op.
        if (actionInvoker != null) {
            actionInvoker.invoke();
        }
    }

    @Override
    public void onCreateFailure(String error) {
        this.owner.fail("remote SDP create failed");
    }

    @Override
    public void onSetFailure(String error) {
        this.owner.fail("remote SDP rejected");
    }
}
