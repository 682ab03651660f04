/*
 * A composable callback that redraws a WebRTC video track renderer from stored arguments: the
 * track, the EGL context, the mirror and clip flags, the modifier and the default bits.
 */
package app.renbero.ui;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import modifier.Modifier;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

public final class VideoTrackRenderer implements Function2 {
    public final VideoTrack videoTrack;
    public final EglBase.Context eglContext;
    public final boolean mirror;
    public final Modifier modifier;
    public final boolean clip;
    public final int changedBits;
    public final int defaultBits;

    public VideoTrackRenderer(VideoTrack videoTrack, EglBase.Context context, boolean mirror, Modifier modifier, boolean clip, int changedBits, int defaultBits) {
        this.videoTrack = videoTrack;
        this.eglContext = context;
        this.mirror = mirror;
        this.modifier = modifier;
        this.clip = clip;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).getClass();
        // Bit 0 of the stored changed bits is forced on before the flags are updated, so a stored
        // 4 becomes 5.
        int changed = ComposerUtils.updateChangedFlags(this.changedBits | 1);
        boolean clip = this.clip;
        // The default bits pass through unchanged; only the changed bits are recomputed on each
        // call.
        BlobChunkReceipt.showVideoRenderer(this.videoTrack, this.eglContext, this.mirror, (Q0.r_2) this.modifier, clip, (E0.o_2) composer, changed, defaultBits);
        return Unit.INSTANCE;
    }
}
