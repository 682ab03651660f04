/*
 * Keeps one RowScope composable lambda in an object so the same instance is reused. It draws a
 * white multiplication sign in the current theme's headlineMedium style.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object `ComposableSingletons$VideoCircleRecorderKt` {

    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            "\u00d7",
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium
        )
    }
}
