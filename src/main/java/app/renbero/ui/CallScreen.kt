package app.renbero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.call.CallUiState
import app.renbero.R
import app.renbero.shared.call.CallEndReason
import app.renbero.shared.call.CallState

/**
 * A running call, as the later call screen's body in BlobChunkReceipt draws it: the call's stage (the
 * elapsed mm:ss once active, counted from startedAtMs and started afresh for a new start time), the
 * peer, video or the audio route, the toggles and the hang-up button. Wider than tall, the video or
 * label takes the free width beside a details panel; otherwise all stand in one column.
 */
@Composable
fun showCallHeader(
    ui: CallUiState,
    onHangUp: () -> Unit,
    onToggleMicrophone: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onToggleVideo: () -> Unit,
    onSwitchCamera: () -> Unit,
) {
    val seconds = remember(ui.startedAtMs) { mutableIntStateOf(0) }
    LaunchedEffect(ui.startedAtMs) { countdownJob(ui, seconds) }
    val label = when (ui.state) {
        CallState.CONNECTING -> stringResource(R.string.call_state_connecting)
        CallState.OUTGOING_RINGING, CallState.INCOMING_RINGING -> stringResource(R.string.call_state_ringing)
        CallState.ACTIVE -> if (ui.reconnecting) {
            stringResource(R.string.call_state_reconnecting)
        } else {
            String.format("%02d:%02d", seconds.intValue / 60, seconds.intValue % 60)
        }
        else -> ""
    }
    showCallBackground {
        BoxWithConstraints {
            if (maxWidth > maxHeight) {
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (ui.videoCall) {
                        showVideoTracks(ui, Modifier.weight(1f).fillMaxHeight())
                    } else {
                        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                            showAudioRouteLabel(ui.peerLabel, label, ui.audioRoute)
                        }
                    }
                    CallPanel(
                        ui, label, ui.videoCall, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera,
                        Modifier.fillMaxHeight().widthIn(296.dp, 360.dp),
                    )
                }
            } else {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (ui.videoCall) {
                        showVideoTracks(ui, Modifier.weight(1f).fillMaxWidth().padding(top = 8.dp))
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                    showAudioRouteLabel(ui.peerLabel, label, ui.audioRoute)
                    if (!ui.videoCall) Spacer(Modifier.weight(1f))
                    showCallControls(ui, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera)
                    showActionButton(Q5.B_2.a(), CALL_END_TINT, R.string.call_hang_up, onHangUp)
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}

/** The call is over: why, in bold, and a button that closes the screen. */
@Composable
fun EndedCallContent(ui: CallUiState, onDismissEnded: () -> Unit) {
    val title = when {
        ui.state == CallState.DECLINED -> R.string.call_ended_declined
        ui.endReason == CallEndReason.MISSED -> R.string.call_ended_missed
        ui.endReason == CallEndReason.MEDIA_FAILED -> R.string.call_ended_media_failed
        else -> R.string.call_ended
    }
    showCallBackground {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                stringResource(title),
                modifier = Modifier.padding(horizontal = 24.dp),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(24.dp))
            TextButton(onClick = onDismissEnded) { Text(stringResource(R.string.call_close)) }
        }
    }
}
