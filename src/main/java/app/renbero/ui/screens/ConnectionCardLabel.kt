/*
 * Supplies the connection card's button label as a composable lambda object, showing the stop text
 * while the mesh runs and the start text otherwise.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.renbero.R

/** Label content for [HomeScreen]'s [ConnectionCard] toggle button. */
class ConnectionCardLabel(
    private val running: Boolean,
) : @Composable (RowScope) -> Unit {

    /**
     * The RowScope receiver goes unused, and only the running flag fixed at construction chooses
     * the text.
     */
    @Composable
    @Suppress("ComposableNaming")
    override fun invoke(scope: RowScope) {
        Text(
            text = stringResource(if (running) R.string.home_stop_mesh else R.string.home_start_mesh),
            maxLines = 1,
        )
    }
}
