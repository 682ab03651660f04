/*
 * WebRTC camera-switch handler: on success it records the new facing on the owning
 * VideoCallSession and then tells that session's listener. A failed switch leaves frontFacing
 * unchanged.
 */
package app.call;

import org.webrtc.CameraVideoCapturer;

public final class CameraSwitchCallback implements CameraVideoCapturer.CameraSwitchHandler {

    public final VideoCallSession owner;

    public CameraSwitchCallback(VideoCallSession owner) {
        this.owner = owner;
    }

    @Override
    public final void onCameraSwitchDone(boolean frontFacing) {
        VideoCallSession session = this.owner;
        // The field is updated before the listener runs, so anything the listener reads from the
        // session already sees the new facing.
        session.frontFacing = frontFacing;
        session.listener.onCameraFacingChanged(frontFacing);
    }

    @Override
    public final void onCameraSwitchError(String error) {
        // Switch errors are ignored.
    }
}
