@file:JvmName("CallViews")

package app.renbero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * A call's video track on screen: a SurfaceViewRenderer on the call's EGL context (a new one when the
 * context changes), fed by the track while shown. [zOrderOnTop] puts it above another video surface,
 * as the local preview over the remote feed.
 */
@Composable
fun VideoTrackView(
    videoTrack: VideoTrack,
    eglContext: EglBase.Context,
    mirror: Boolean,
    modifier: Modifier = Modifier,
    zOrderOnTop: Boolean = false,
) {
    val context = LocalContext.current
    val renderer = remember(eglContext) {
        SurfaceViewRenderer(context).apply {
            init(eglContext, null)
            setMirror(mirror)
            setEnableHardwareScaler(true)
            if (zOrderOnTop) setZOrderMediaOverlay(true)
        }
    }
    DisposableEffect(videoTrack, renderer) {
        videoTrack.addSink(renderer)
        onDispose { videoTrack.removeSink(renderer) }
    }
    AndroidView(factory = { renderer }, modifier = modifier)
}

/**
 * A call control: a round button with [icon] over its label; [active] swaps the button's container and
 * content colours. A [compact] control is smaller, for rows with more controls.
 */
@Composable
fun IconControl(
    icon: app.core.wrapper.ImageVector,
    active: Boolean,
    labelResId: Int,
    onClick: () -> Unit,
    compact: Boolean = false,
) {
    val label = stringResource(labelResId)
    Column(
        modifier = Modifier.size(if (compact) 70.dp else 88.dp, if (compact) 86.dp else 112.dp)
            .widthIn(min = if (compact) 76.dp else 84.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val colors = MaterialTheme.colorScheme
        Button(
            onClick = onClick,
            modifier = Modifier.size(if (compact) 52.dp else 56.dp).semantics { contentDescription = label },
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (active) colors.surfaceVariant else colors.onSurfaceVariant,
                contentColor = if (active) colors.onSurface else colors.surface,
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            Icon(icon.vector, contentDescription = null)
        }
        Text(label, maxLines = 2, style = MaterialTheme.typography.labelSmall)
    }
}
