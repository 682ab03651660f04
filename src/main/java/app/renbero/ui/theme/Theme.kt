package app.renbero.ui.theme

import android.graphics.Typeface
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.renbero.RenbeRoApp
import app.renbero.shared.ui.AppearancePreference
import app.renbero.shared.ui.TypographyFontFamily
import app.renbero.theme.TypographySettings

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

/**
 * The light scheme sets only primary and error. Everything else is a Material default, so the dark
 * palette's surfaces do not apply in light mode.
 */
private val RenbeRoLightColors = lightColorScheme(primary = Accent, error = ErrorRed)

/** The style of message text in chats, from the message font and size chosen in Settings. */
val LocalMessageTextStyle = staticCompositionLocalOf { TextStyle.Default }

/**
 * The app theme: Material 3 in the colours and with the text settings chosen in Settings (the
 * dark palette in Color.kt unless light is chosen).
 */
@Composable
fun RenbeRoTheme(content: @Composable () -> Unit) {
    val prefs = (LocalContext.current.applicationContext as RenbeRoApp).prefs
    val appearance by prefs.appearance.collectAsState()
    val settings by prefs.typography.collectAsState()
    // SYSTEM follows the device setting and is read again on every recomposition.
    val dark = when (appearance) {
        AppearancePreference.SYSTEM -> isSystemInDarkTheme()
        AppearancePreference.LIGHT -> false
        AppearancePreference.DARK -> true
    }
    // Every style is tuned from the default type scale, so settings never compound across
    // recompositions.
    val base = Typography()
    val appFont = if (settings.appFontFamily == TypographyFontFamily.SYSTEM) {
        // A SYSTEM app font means the preset's own font: the family whose key equals the preset
        // key. first throws NoSuchElementException if no family matches.
        TypographyFontFamily.entries.first { it.key == settings.preset.key }
    } else {
        settings.appFontFamily
    }
    // Each style keeps its size and weight relative to the others: sizes scale by the app scale,
    // weights shift by the chosen body weight's distance from regular (400).
    fun TextStyle.tuned(font: TypographyFontFamily, scale: Float) = copy(
        fontFamily = font.compose(),
        fontSize = fontSize * (scale / 100f),
        fontWeight = FontWeight(((fontWeight ?: FontWeight.Normal).weight + settings.fontWeight - 400).coerceIn(100, 900)),
        lineHeight = lineHeight * (scale / 100f * settings.density.lineHeight),
    )
    // Example: at appScale 110, a 16 sp style becomes 17.6 sp, and a body weight of 500 moves a
    // 400 style to 500, capped at 900.
    fun TextStyle.app() = tuned(appFont, settings.appScale)
    val typography = Typography(
        displayLarge = base.displayLarge.app(), displayMedium = base.displayMedium.app(), displaySmall = base.displaySmall.app(),
        headlineLarge = base.headlineLarge.app(), headlineMedium = base.headlineMedium.app(), headlineSmall = base.headlineSmall.app(),
        titleLarge = base.titleLarge.app(), titleMedium = base.titleMedium.app(), titleSmall = base.titleSmall.app(),
        bodyLarge = base.bodyLarge.app(), bodyMedium = base.bodyMedium.app(), bodySmall = base.bodySmall.app(),
        labelLarge = base.labelLarge.app(), labelMedium = base.labelMedium.app(), labelSmall = base.labelSmall.app(),
    )
    MaterialTheme(colorScheme = if (dark) RenbeRoColors else RenbeRoLightColors, typography = typography) {
        // Message text is tuned from bodyLarge with its own font and scale, independent of the app
        // scale.
        CompositionLocalProvider(
            LocalMessageTextStyle provides base.bodyLarge.tuned(settings.messageFontFamily, settings.messageScale),
            content = content,
        )
    }
}

/**
 * The when is exhaustive over the enum, so a new font family fails to compile until it is mapped
 * here.
 */
private fun TypographyFontFamily.compose(): FontFamily = when (this) {
    TypographyFontFamily.SYSTEM -> FontFamily.Default
    TypographyFontFamily.READER -> FontFamily.Serif
    // If the device lacks a family with this name, Typeface.create falls back to the default
    // typeface.
    TypographyFontFamily.COMPACT -> FontFamily(Typeface.create("sans-serif-condensed", Typeface.NORMAL))
    TypographyFontFamily.MONO -> FontFamily.Monospace
    TypographyFontFamily.HUMANIST -> FontFamily(Typeface.create("source-sans-pro", Typeface.NORMAL))
}
