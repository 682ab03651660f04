package app.call;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

/** What a video call tells its screen: the local camera track to preview (null: drop it) and the camera's facing. */
public interface CallListener {
    /**
     * A null track means the screen should drop its preview.
     */
    void onLocalVideoTrack(VideoTrack track, EglBase.Context eglContext);

    void onCameraFacingChanged(boolean frontFacing);
}
