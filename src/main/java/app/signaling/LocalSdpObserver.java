/*
 * Checks a newly created local SDP offer or answer for a PeerSession and applies it as the local
 * description. A created description fails the session through owner.fail when it is null, has a
 * type other than expectedType, or is refused by SdpValidator; only a description passing all
 * three reaches setLocalDescription. An inner observer then reports success back through
 * onLocalDescriptionSet, and creation or set failures reported to either observer fail the session
 * with a fixed message.
 */
package app.signaling;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class LocalSdpObserver implements SdpObserver {
    public final SessionDescription.Type expectedType;
    public final PeerSession owner;

    public LocalSdpObserver(PeerSession owner, SessionDescription.Type expectedType) {
        this.owner = owner;
        this.expectedType = expectedType;
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
        PeerSession peerSession = this.owner;
        if (description == null) {
            peerSession.fail("missing local SDP");
            return;
        }
        if (description.type != this.expectedType) {
            peerSession.fail("unexpected local SDP type");
            return;
        }
        String sdp = description.description;
        // Throws on an invalid SDP; the session is then failed and the description is never set.
        try {
            SdpValidator.validateSdp(sdp);
        } catch (RuntimeException e) {
            peerSession.fail("invalid local SDP");
            return;
        }
        SdpObserver task = new SdpObserver() {
            @Override
            public void onSetSuccess() {
                peerSession.onLocalDescriptionSet(description);
            }

            @Override
            public void onSetFailure(String error) {
                peerSession.fail("local SDP set failed");
            }

            @Override
            public void onCreateSuccess(SessionDescription unused) {
            }

            @Override
            public void onCreateFailure(String error) {
            }
        };
        // onLocalDescriptionSet runs only from the inner observer's onSetSuccess, after the peer
        // connection has accepted the description.
        peerSession.peerConnection.setLocalDescription(task, description);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        this.owner.fail("local SDP creation failed");
    }

    @Override
    public void onSetFailure(String error) {
        this.owner.fail("local SDP set failed");
    }
}
