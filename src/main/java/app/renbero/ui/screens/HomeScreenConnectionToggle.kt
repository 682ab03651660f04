/*
 * Renders the home list's connection card as a lazy-list item and sends its toggle either to
 * stopping the mesh foreground service or to startMesh with the permission launcher.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.renbero.mesh.MeshForegroundService

/** Toggle between Start/Stop mesh. */
class HomeScreenConnectionToggle(
    private val running: State<Boolean>,
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    @Suppress("ComposableNaming")
    override fun invoke(scope: LazyItemScope) {
        // running.value is read once at composition to draw the card and again inside onToggle at
        // click time, so the click acts on the current state.
        ConnectionCard(
            running = running.value,
            onToggle = {
                if (running.value) MeshForegroundService.stop(context)
                else startMesh(context, permissionLauncher)
            },
        )
    }
}
