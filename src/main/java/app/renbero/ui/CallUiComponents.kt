@file:JvmName("CallUiComponents")

package app.renbero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.call.CallUiState
import app.renbero.R
import app.renbero.call.CallAudioRoute
import app.renbero.shared.call.CallState
import screens.callHeader

/**
 * A call's main action (answer, decline, hang up), as the later call screen's body in BlobChunkReceipt
 * draws it: a 72 dp round button in [tint] with [icon], its label under it.
 */
@Composable
fun showActionButton(icon: app.core.wrapper.ImageVector, tint: Long, labelResId: Int, onClick: () -> Unit) {
    val label = stringResource(labelResId)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Button(
            onClick = onClick,
            modifier = Modifier.size(72.dp).semantics { contentDescription = label },
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = Color(tint.toULong()), contentColor = Color.White),
            contentPadding = PaddingValues(0.dp),
        ) {
            Icon(icon.vector, contentDescription = null)
        }
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}

/** The red of the hang-up and decline buttons. */
internal const val CALL_END_TINT = 0xFFC62828L

/** The green of the answer button and the encryption notice. */
private val SECURE_GREEN = Color(0xFF2E7D32)

/**
 * The later call screen, as its body in BlobChunkReceipt picks it by the call's state: nothing while
 * idle, answer and decline while a call comes in, the ended panel once it is over, else the running
 * call with its header, controls and hang-up.
 */
@Composable
fun CallScreen(
    ui: CallUiState,
    onAnswer: () -> Unit,
    onDecline: () -> Unit,
    onHangUp: () -> Unit,
    onToggleMicrophone: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onToggleVideo: () -> Unit,
    onSwitchCamera: () -> Unit,
    onDismissEnded: () -> Unit,
) {
    when (ui.state) {
        CallState.IDLE -> Unit
        CallState.INCOMING_RINGING -> showIncomingControls(ui, onAnswer, onDecline)
        CallState.ENDED, CallState.DECLINED -> EndedCallContent(ui, onDismissEnded)
        else -> showCallHeader(ui, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera)
    }
}

/** A call screen's page: the whole screen in the theme's surface colour. */
@Composable
internal fun showCallBackground(content: @Composable () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) { content() }
}

/**
 * A call coming in, as the later screens/IncomingCallContent lays it out: who calls and how, between
 * two weighted spacers, over a row with decline on the left and answer on the right.
 */
@Composable
internal fun showIncomingControls(ui: CallUiState, onAnswer: () -> Unit, onDecline: () -> Unit) {
    showCallBackground {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.weight(1f))
            val caller = ui.peerLabel.ifEmpty { stringResource(R.string.call_unnamed_peer) }
            callHeader(caller, stringResource(if (ui.videoCall) R.string.call_incoming_video else R.string.call_incoming), null)
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                showActionButton(Q5.B_2.a(), CALL_END_TINT, R.string.call_decline, onDecline)
                showActionButton(app.core.wrapper.ImageVector(Icons.Filled.Call), 0xFF2E7D32L, R.string.call_answer, onAnswer)
            }
        }
    }
}

/**
 * Who is called and how: the peer's name (a placeholder when it has none) in bold, [detailText] under
 * it, the encryption notice, and the audio route when there is one.
 */
@Composable
fun showAudioRouteLabel(labelText: String, detailText: String, currentRoute: CallAudioRoute?) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        val label = labelText.ifEmpty { stringResource(R.string.call_unnamed_peer) }
        Text(label, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        Text(detailText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        showEncryptionNotice()
        val route = when (currentRoute) {
            CallAudioRoute.EARPIECE -> R.string.call_audio_route_earpiece
            CallAudioRoute.SPEAKER -> R.string.call_audio_route_speaker
            CallAudioRoute.BLUETOOTH -> R.string.call_audio_route_bluetooth
            CallAudioRoute.WIRED_HEADSET -> R.string.call_audio_route_wired_headset
            CallAudioRoute.UNKNOWN, null -> null
        }
        if (route != null) {
            Text(stringResource(route), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** The pill that tells the call is end-to-end encrypted: a lock and the words, in green. */
@Composable
fun showEncryptionNotice() {
    Row(
        modifier = Modifier.background(Color(0x142E7D32), CircleShape).padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = SECURE_GREEN)
        Text(stringResource(R.string.call_encrypted), color = SECURE_GREEN, fontSize = 13.sp)
    }
}

/**
 * The call's video: the remote feed filling a rounded black box (a waiting line until it comes), the
 * local camera as a mirrored preview in its top corner.
 */
@Composable
fun showVideoTracks(ui: CallUiState, modifier: Modifier) {
    Box(modifier.clip(RoundedCornerShape(18.dp)).background(Color.Black), contentAlignment = Alignment.Center) {
        val eglContext = ui.eglContext
        val remote = ui.remoteVideoTrack
        if (eglContext != null && remote != null) {
            VideoTrackView(remote, eglContext, mirror = false, modifier = Modifier.fillMaxSize())
        } else {
            Text(stringResource(R.string.call_waiting_for_video), color = Color.White, style = MaterialTheme.typography.bodyMedium)
        }
        val local = ui.localVideoTrack
        if (eglContext != null && local != null) {
            val preview = Modifier.align(Alignment.TopEnd).padding(12.dp).size(104.dp, 144.dp).background(Color.DarkGray, RoundedCornerShape(18.dp))
            VideoTrackView(local, eglContext, mirror = true, modifier = preview, zOrderOnTop = true)
        }
    }
}

/**
 * The call's toggles: microphone, speaker and, in a video call, camera and camera switch (this one
 * only while the camera sends). With [showLabels] a video call puts them in one row of compact
 * controls; otherwise microphone and speaker sit in a row over the video row.
 */
@Composable
fun showCallControls(
    ui: CallUiState,
    onToggleMicrophone: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onToggleVideo: () -> Unit,
    onSwitchCamera: () -> Unit,
    showLabels: Boolean = false,
) {
    val muted = !ui.microphoneEnabled
    val speaker = ui.audioRoute == CallAudioRoute.SPEAKER
    val microphone: @Composable (Boolean) -> Unit = { compact ->
        IconControl(if (muted) Q5.z2_2.a() else Q5.A2_2.a(), muted, if (muted) R.string.call_unmute else R.string.call_mute, onToggleMicrophone, compact)
    }
    val loudspeaker: @Composable (Boolean) -> Unit = { compact ->
        IconControl(Q5.s_2.a(), speaker, if (speaker) R.string.call_speaker_off else R.string.call_speaker_on, onToggleSpeaker, compact)
    }
    val video: @Composable (Boolean) -> Unit = { compact ->
        IconControl(if (ui.withVideo) Q5.N2_2.a() else Q5.O2_2.a(), ui.withVideo, if (ui.withVideo) R.string.call_camera_off else R.string.call_camera_on, onToggleVideo, compact)
        if (ui.withVideo) IconControl(Q5.D_2.a(), true, R.string.call_switch_camera, onSwitchCamera, compact)
    }
    if (showLabels && ui.videoCall) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            microphone(true)
            loudspeaker(true)
            video(true)
        }
        return
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            microphone(false)
            loudspeaker(false)
        }
        if (ui.videoCall) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                video(false)
            }
        }
    }
}

/**
 * The side panel of a running call on a wide screen: the peer and [callLabel] when [showRoute], the
 * toggles in one labelled row, and the hang-up button.
 */
@Composable
fun CallPanel(
    ui: CallUiState,
    callLabel: String,
    showRoute: Boolean,
    onHangUp: () -> Unit,
    onToggleMicrophone: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onToggleVideo: () -> Unit,
    onSwitchCamera: () -> Unit,
    modifier: Modifier,
) {
    Column(modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.CenterHorizontally) {
        if (showRoute) showAudioRouteLabel(ui.peerLabel, callLabel, ui.audioRoute)
        showCallControls(ui, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, showLabels = true)
        showActionButton(Q5.B_2.a(), CALL_END_TINT, R.string.call_hang_up, onHangUp)
    }
}
