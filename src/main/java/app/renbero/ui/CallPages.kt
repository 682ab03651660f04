@file:JvmName("CallPages")

package app.renbero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.call.CallUiState
import app.renbero.R

/*
 * The later call screen's three pages on its background, which BlobChunkReceipt's page lambdas draw
 * (ConnectionScreenLambda, InfoCardLambda, screens.ScreenLambda kind 4). Their bodies wait parked in kind
 * bags that can't be built (RenbeRoScreenContent2 kind 0, screens/IncomingCallContent,
 * chat/ConnectionScreenLambda kind 4); each page lays out what that body does, on BlobChunkReceipt's members.
 */

/** the running composer, as BlobChunkReceipt takes it */
@Composable
private fun composer() = E0.o_2.of(currentComposer)

/** The red of the hang-up and decline buttons, packed. */
private val CALL_END_TINT = X0.D_2.d(4291176488L)

/**
 * A running call: wider than tall, the video (or the peer's label) takes the free width beside
 * showCallDetails limited to 296-360 dp; otherwise all stand in one column, the label kept in the middle by
 * weighted spacers when there is no video.
 */
@Composable
fun connectedPage(
    ui: CallUiState,
    label: String,
    onHangUp: () -> Unit,
    onToggleMicrophone: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onToggleVideo: () -> Unit,
    onSwitchCamera: () -> Unit,
) {
    // The row layout needs strictly more width than height. A square box gets the column.
    BoxWithConstraints {
        if (maxWidth > maxHeight) {
            Row(Modifier.fillMaxSize(), Arrangement.spacedBy(20.dp), Alignment.CenterVertically) {
                if (ui.videoCall) {
                    // weight(1f) gives the video all the width the details pane leaves.
                    BlobChunkReceipt.showVideoTracks(ui, Q0.r_2(Modifier.weight(1f).fillMaxHeight()), composer(), 0)
                } else {
                    // Without video, the label is centred in the same weighted space.
                    Box(Modifier.weight(1f).fillMaxHeight(), Alignment.Center) {
                        BlobChunkReceipt.showAudioRouteLabel(ui.peerLabel, label, ui.audioRoute, composer(), 0)
                    }
                }
                // Details stay between 296 and 360 dp wide. Unweighted children are measured
                // first, so the weighted side gets what remains.
                BlobChunkReceipt.showCallDetails(
                    ui, label, ui.videoCall, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera,
                    Q0.r_2(Modifier.fillMaxHeight().widthIn(296.dp, 360.dp)), composer(), 100663296,
                )
            }
        } else {
            Column(Modifier.fillMaxSize(), Arrangement.spacedBy(10.dp), Alignment.CenterHorizontally) {
                if (ui.videoCall) {
                    BlobChunkReceipt.showVideoTracks(ui, Q0.r_2(Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp)), composer(), 0)
                } else {
                    // With this spacer and the one after the label sharing the free height
                    // equally, the label sits in the middle. With video, the video's weight takes
                    // that height instead.
                    Spacer(Modifier.weight(1f))
                }
                BlobChunkReceipt.showAudioRouteLabel(ui.peerLabel, label, ui.audioRoute, composer(), 0)
                if (!ui.videoCall) Spacer(Modifier.weight(1f))
                BlobChunkReceipt.showCallControls(
                    ui, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, false, composer(), 0, 32,
                )
                // Hang-up sits under the controls, in the same red as decline.
                BlobChunkReceipt.showActionButton(Q5.B_2.a(), CALL_END_TINT, R.string.call_label_7f11006d, onHangUp, composer(), 48)
                // Keeps a gap below the hang-up button at the bottom edge.
                Spacer(Modifier.size(8.dp))
            }
        }
    }
}

/**
 * A call coming in: who calls and how, between two weighted spacers, over a row with decline on the left
 * and answer on the right (decline with the hang-up's icon, answer with material's Call icon).
 */
@Composable
fun incomingPage(ui: CallUiState, onDecline: () -> Unit, onAnswer: () -> Unit) {
    Column(Modifier.fillMaxSize(), Arrangement.spacedBy(10.dp), Alignment.CenterHorizontally) {
        Spacer(Modifier.weight(1f))
        // The subtitle says whether the call is video or voice.
        val how = stringResource(if (ui.videoCall) R.string.call_label_7f11006e else R.string.call_label_7f11006f)
        // No audio route is passed for an incoming call.
        BlobChunkReceipt.showAudioRouteLabel(ui.peerLabel, how, null, composer(), 384)
        Spacer(Modifier.weight(1f))
        // Decline comes first, so it sits on the left in a left-to-right layout. SpaceEvenly
        // spreads the two buttons across the width.
        Row(Modifier.fillMaxWidth().padding(bottom = 24.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            BlobChunkReceipt.showActionButton(Q5.B_2.a(), CALL_END_TINT, R.string.call_label_7f110060, onDecline, composer(), 48)
            BlobChunkReceipt.showActionButton(
                d1.e_2(Icons.Filled.Call), X0.D_2.d(4281236786L), R.string.call_label_7f110059, onAnswer, composer(), 48,
            )
        }
    }
}

/**
 * The call is over: the ended title, emphasized like the peer's name, and a button that closes the screen.
 * The title is the one the later code shows for an end without a reason it names (no file shows which
 * title stands for the built reasons), and the button's own label is in no file: it says the system's OK.
 */
@Composable
fun endedPage(onDismissEnded: () -> Unit) {
    // The title and button are centred together as one group, vertically and horizontally.
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.call_label_7f11006b),
            Modifier.padding(horizontal = 24.dp),
            fontWeight = E1.k_2.y,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.size(24.dp))
        // The platform's own OK string, so the platform localises it.
        Button(onDismissEnded) { Text(stringResource(android.R.string.ok)) }
    }
}
