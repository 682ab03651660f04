/*
 * Shows a warning-colored button whose click calls doPanicWipe at once with the context, app, log
 * and the screen's state holders; the confirmation flag and tap counter are passed along, not
 * checked here.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshEngine

@Composable
fun DebugPanicButton(
    context: Context,
    app: RenbeRoApp,
    log: SnapshotStateList<String>,
    engine: MutableState<MeshEngine?>,
    nickname: MutableState<String>,
    selectedPeerHex: MutableState<String?>,
    showPanicConfirm: MutableState<Boolean>,
    titleTaps: androidx.compose.runtime.MutableIntState,
) {
    // The lambda is remembered keyed only on context and app, so it keeps the state objects
    // captured when those keys last changed.
    TextButton(onClick = remember(context, app) {
        {
            // emergency wipe
            doPanicWipe(
                context, app, log,
                engine, nickname, selectedPeerHex,
                showPanicConfirm, titleTaps
            )
        }
    }) { Text("⚠", color = MaterialTheme.colorScheme.error) }
}
