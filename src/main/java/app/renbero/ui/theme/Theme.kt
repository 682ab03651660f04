package app.renbero.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

private val RenbeRoColors = darkColorScheme(
    primary = Accent,
    onPrimary = Text,
    background = Ink,
    onBackground = Text,
    surface = Ink,
    onSurface = Text,
    surfaceVariant = Panel,
    onSurfaceVariant = Muted,
    secondaryContainer = PanelAlt,
    error = ErrorRed,
)

/** The app theme: Material 3 over the dark palette in Color.kt. */
@Composable
fun RenbeRoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = RenbeRoColors, content = content)
}
