/*
 * Draws the top bar's settings action as a circular surface in the theme's primary colours holding
 * a settings icon, and calls onOpenSettings when it is tapped.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HomeScreenTopBarSettingsButton(
    private val onOpenSettings: () -> Unit,
) : @Composable (RowScope) -> Unit {

    @Composable
    @Suppress("ComposableNaming")
    override fun invoke(scope: RowScope) {
        // Passing onClick to Surface makes the whole circle the tap target.
        Surface(
            onClick = onOpenSettings,
            modifier = Modifier
                .padding(end = 12.dp)
                .size(42.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ) {
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = null,
            )
        }
    }
}
