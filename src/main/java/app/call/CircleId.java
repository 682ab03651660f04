package app.call;

import android.content.Context;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

/**
 * The process-wide WebRTC factory that video calls share (VideoCallSession's factory holder): one
 * EGL context and the peer connection factory whose video codecs render into it. Made once, under
 * [lock], after PeerConnectionFactory.initialize.
 */
public final class CircleId {
    /**
     * Creation of instance is meant to happen under this lock, so that all calls share one factory
     * and one EGL context.
     */
    public static final Object lock = new Object();
    public static CircleId instance;

    public final EglBase egl;
    public final PeerConnectionFactory peerConnectionFactory;

    public CircleId(Context context) {
        this.egl = EglBase.create();
        // Encoder and decoder take egl's context so codec frames and renderers share one EGL
        // context. The two true flags enable the Intel VP8 encoder and H.264 High Profile.
        this.peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(egl.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(egl.getEglBaseContext()))
                .createPeerConnectionFactory();
    }
}
