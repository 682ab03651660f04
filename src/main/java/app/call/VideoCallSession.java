/*
 * Owns the WebRTC objects of one call. The constructor initializes PeerConnectionFactory at most
 * once per process and reuses one cached CircleId across sessions. startVideo needs peerConnection
 * set; it runs attachVideoTrack on demand to pick a camera and add a disabled track, then starts
 * capture and enables the track. stopVideo disables and stops it again, and both report the
 * current track to the listener. close tears everything down once and clears peerConnection, so
 * later startVideo calls return false until it is set again.
 */
package app.call;

import app.renbero.internal.ListUtils;
import app.renbero.internal.ResultUtils;
import state.RingData;

import android.content.Context;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * WebRTC state of one call: the shared factory, the local camera capturer and
 * video track, the audio source and track, and the peer connection.
 */
public final class VideoCallSession implements Closeable, AutoCloseable {

    /**
     * Process-wide flag so PeerConnectionFactory.initialize runs only for the first session
     * constructed; nothing here resets it.
     */
    public static final AtomicBoolean FACTORY_INIT = new AtomicBoolean(false);

    public final Context context;
    public final CircleId factoryHolder;
    public final CallListener listener;
    /**
     * Makes close idempotent: only the call that flips it from false to true performs the
     * teardown.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public PeerConnection peerConnection;
    public CameraVideoCapturer capturer;
    public final RingData stateHolder;
    public final AtomicBoolean busy = new AtomicBoolean(false);

    public SurfaceTextureHelper surfaceHelper;
    public VideoSource videoSource;
    public VideoTrack videoTrack;
    public AudioSource audioSource;
    public AudioTrack audioTrack;

    public boolean audioEnabled = false;
    public boolean previewing = false;
    /**
     * True while the camera should be capturing. startVideo skips startCapture when it is already
     * set, and stopVideo and attachVideoTrack clear it.
     */
    public boolean capturing = false;
    public boolean reconnecting = false;
    /**
     * Facing of the current camera, written by attachVideoTrack and by CameraSwitchCallback after
     * a switch.
     */
    public boolean frontFacing = true;

    public VideoCallSession(Context context, CallListener listener) {
        this.listener = listener;
        // The application context is kept instead of the caller's, so a session outliving an
        // Activity does not hold on to it.
        this.context = context.getApplicationContext();
        // Factory initialization and the CircleId cache share one lock, so two sessions built
        // concurrently cannot both create a CircleId; every session then uses the same cached
        // instance.
        synchronized (CircleId.lock) {
            if (FACTORY_INIT.compareAndSet(false, true)) {
                PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(this.context)
                                .setEnableInternalTracer(false)
                                .createInitializationOptions());
            }
            CircleId cached = CircleId.instance;
            if (cached == null) {
                cached = new CircleId(this.context);
                CircleId.instance = cached;
            }
            this.factoryHolder = cached;
        }
        // Each session gets its own RingData, which starts with an empty entries map.
        RingData ringData = new RingData();
        ringData.entries = kotlin.collections.MapsKt.emptyMap();
        this.stateHolder = ringData;
    }

    public final MediaConstraints createOfferConstraints() {
        MediaConstraints m = new MediaConstraints();
        m.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Video reception is offered only once a local track exists: the value is "false" before
        // attachVideoTrack succeeds and "true" afterwards. Audio is always requested.
        m.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(videoTrack != null)));
        return m;
    }

    /**
     * Keeps the track and capturer so startVideo can resume them. The listener receives a null
     * track before capture stops, and an error from stopCapture is caught rather than thrown.
     */
    public final void stopVideo() {
        VideoTrack track = videoTrack;
        if (track != null) {
            track.setEnabled(false);
        }
        capturing = false;
        EglBase.Context eglContext = factoryHolder.egl.getEglBaseContext();
        listener.onLocalVideoTrack(null, eglContext);
        try {
            VideoCapturer c = capturer;
            if (c != null) c.stopCapture();
        } catch (Throwable t) {
            ResultUtils.failure(t);
        }
    }

    /**
     * Returns false when there is no peer connection. Without a track it runs attachVideoTrack and
     * then calls itself once more; that second call finds videoTrack set, because attachVideoTrack
     * returns true only with the field assigned.
     */
    public final boolean startVideo() {
        PeerConnection pc = peerConnection;
        VideoTrack track = videoTrack;
        if (pc == null) return false;
        if (track == null) {
            if (!attachVideoTrack(pc)) return false;
            return startVideo();
        }
        // Capture starts at 640x480 and 24 frames per second, and only when not already capturing.
        // A null capturer still counts as started.
        if (!capturing) {
            Object startResult;
            try {
                VideoCapturer c = capturer;
                if (c != null) {
                    c.startCapture(640, 480, 24);
                }
                capturing = true;
                startResult = kotlin.Unit.INSTANCE;
            } catch (Throwable t) {
                startResult = ResultUtils.failure(t);
            }
            // When s6.k_2.a gives a non-null value for the start result, the method returns false
            // without enabling the track or notifying the listener.
            if (s6.k_2.a(startResult) != null) return false;
        }
        track.setEnabled(true);
        capturing = true;
        EglBase.Context eglContext = factoryHolder.egl.getEglBaseContext();
        // The listener receives the enabled track together with the factory's EGL base context.
        listener.onLocalVideoTrack(track, eglContext);
        return true;
    }

    /**
     * Returns true at once when a track already exists. Otherwise it chooses a camera and builds a
     * capturer, surface helper, video source and disabled track, then adds the track to pc. On
     * failure it disposes the capturer, helper and source it created and returns false.
     */
    public final boolean attachVideoTrack(PeerConnection pc) {
        if (videoTrack != null) return true;

        Context ctx = context;
        Camera2Enumerator enumerator = new Camera2Enumerator(ctx);
        Object namesResult;
        try {
            namesResult = enumerator.getDeviceNames();
        } catch (Throwable t) {
            namesResult = ResultUtils.failure(t);
        }
        // names stays null when namesResult is an s6.j_2, and a null names array ends in returning
        // false.
        String[] names = (String[]) (namesResult instanceof s6.j_2 ? null : namesResult);
        CameraVideoCapturer chosen = null;
        String pick = null;
        if (names != null) {
            // Prefer a front-facing camera, otherwise take the first one.
            for (String n : names) {
                if (enumerator.isFrontFacing(n)) {
                    pick = n;
                    break;
                }
            }
            // Example: for names {"0", "1"} with only "1" front-facing, "1" is picked; with
            // neither front-facing, "0" is picked. An empty array leaves pick null, and the method
            // returns false.
            if (pick == null && names.length > 0) pick = names[0];
            if (pick != null) {
                // frontFacing follows the chosen camera, so it becomes false when only back
                // cameras exist.
                frontFacing = enumerator.isFrontFacing(pick);
                Object capResult;
                try {
                    capResult = enumerator.createCapturer(pick, null);
                } catch (Throwable t) {
                    capResult = ResultUtils.failure(t);
                }
                if (capResult instanceof s6.j_2) capResult = null;
                chosen = (CameraVideoCapturer) capResult;
            }
        }
        if (chosen == null) return false;

        CircleId factory = factoryHolder;
        // A null helper means the capturer just created is disposed before returning false.
        SurfaceTextureHelper helper = SurfaceTextureHelper.create("demo-capture", factory.egl.getEglBaseContext());
        if (helper == null) {
            chosen.dispose();
            return false;
        }
        // The false argument creates the source as a non-screencast camera source.
        VideoSource source = factory.peerConnectionFactory.createVideoSource(false);
        Object result;
        try {
            // initialize connects the capturer to the helper's surface and to the source's
            // observer. It has to happen before startVideo calls startCapture.
            chosen.initialize(helper, ctx, source.getCapturerObserver());

            VideoTrack track = factory.peerConnectionFactory.createVideoTrack("demo-video", source);
            track.setEnabled(false); // enabled once video is started
            // The track joins the peer connection under stream id "demo-call" while still
            // disabled, so it carries no camera video until startVideo enables it.
            pc.addTrack(track, ListUtils.listOf("demo-call"));

            // Session fields are assigned only here, after every creation step above has
            // succeeded.
            surfaceHelper = helper;
            videoSource = source;
            capturer = chosen;
            videoTrack = track;
            capturing = false;

            listener.onCameraFacingChanged(frontFacing);
            result = Boolean.TRUE;
        } catch (Throwable t) {
            result = ResultUtils.failure(t);
        }
        if (s6.k_2.a(result) != null) {
            // Each dispose sits in its own try, so one failing dispose does not skip the others.
            try { chosen.dispose(); } catch (Throwable ignored) { ResultUtils.failure(ignored); }
            try { helper.dispose(); } catch (Throwable ignored) { ResultUtils.failure(ignored); }
            try { source.dispose(); } catch (Throwable ignored) { ResultUtils.failure(ignored); }
            return false;
        }
        return (Boolean) result;
    }

    @Override
    public final void close() {
        // Only the first call proceeds; repeated calls return immediately.
        if (!closed.compareAndSet(false, true)) return;
        // stopVideo runs first, so capture has stopped before the capturer is disposed and the
        // listener is told there is no local track.
        stopVideo();
        videoTrack = null;
        try {
            CameraVideoCapturer c = capturer;
            if (c != null) c.dispose();
        } catch (Throwable t) {
            ResultUtils.failure(t);
        }
        capturer = null;
        // The source, the surface helper and later the audio source and peer connection are each
        // disposed in their own try, so one failure still lets the rest run. Each field is cleared
        // afterwards.
        try {
            VideoSource vs = videoSource;
            if (vs != null) vs.dispose();
        } catch (Throwable t) {
            ResultUtils.failure(t);
        }
        videoSource = null;
        try {
            SurfaceTextureHelper h = surfaceHelper;
            if (h != null) h.dispose();
        } catch (Throwable t) {
            ResultUtils.failure(t);
        }
        surfaceHelper = null;
        AudioTrack a = audioTrack;
        if (a != null) a.setEnabled(false);
        audioTrack = null;
        audioEnabled = false;
        try {
            AudioSource as = audioSource;
            if (as != null) as.dispose();
        } catch (Throwable t) {
            ResultUtils.failure(t);
        }
        audioSource = null;
        try {
            // The peer connection is released last, after the video and audio sources; clearing it
            // makes later startVideo calls return false.
            PeerConnection pc = peerConnection;
            if (pc != null) pc.dispose();
        } catch (Throwable t) {
            ResultUtils.failure(t);
        }
        peerConnection = null;
    }
}
