package app.renbero.ui;

import androidx.compose.runtime.DisposableEffectResult;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/** The video renderer's DisposableEffect (kind 4, its only kind here): the track feeds the renderer until disposed. */
public final class TrackSinkEffect implements H6.c_2 {
    public final VideoTrack videoTrack;
    public final SurfaceViewRenderer renderer;

    public TrackSinkEffect(int kind, VideoTrack videoTrack, SurfaceViewRenderer renderer) {
        this.videoTrack = videoTrack;
        this.renderer = renderer;
    }

    @Override
    public final Object c(Object scope) {
        videoTrack.addSink(renderer);
        return (DisposableEffectResult) () -> videoTrack.removeSink(renderer);
    }
}
