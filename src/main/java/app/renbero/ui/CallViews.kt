@file:JvmName("CallViews")

package app.renbero.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * A call's video track on screen: a SurfaceViewRenderer on the call's EGL context, fed by the track
 * while it is shown. [clip] fills the area and crops the frame's overflow; otherwise the whole frame
 * is fitted inside.
 */
@Composable
fun VideoTrackView(
    videoTrack: VideoTrack,
    eglContext: EglBase.Context,
    mirror: Boolean,
    modifier: Modifier = Modifier,
    clip: Boolean = true,
) {
    var renderer by remember { mutableStateOf<SurfaceViewRenderer?>(null) }
    AndroidView(
        factory = { context ->
            SurfaceViewRenderer(context).apply {
                init(eglContext, null)
                setEnableHardwareScaler(true)
                renderer = this
            }
        },
        modifier = modifier,
        update = { view ->
            view.setMirror(mirror)
            view.setScalingType(
                if (clip) RendererCommon.ScalingType.SCALE_ASPECT_FILL else RendererCommon.ScalingType.SCALE_ASPECT_FIT,
            )
        },
        onRelease = { view -> view.release() },
    )
    val sink = renderer
    DisposableEffect(videoTrack, sink) {
        if (sink != null) videoTrack.addSink(sink)
        onDispose { if (sink != null) videoTrack.removeSink(sink) }
    }
}
