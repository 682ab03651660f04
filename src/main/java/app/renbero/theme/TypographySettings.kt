package app.renbero.theme

import app.renbero.shared.ui.TypographyDensity
import app.renbero.shared.ui.TypographyFontFamily
import app.renbero.shared.ui.TypographyPreset
import kotlin.math.abs
import kotlin.math.roundToInt

/** The user's text settings: scales in percent, the weight of body text. */
data class TypographySettings(
    val preset: TypographyPreset = TypographyPreset.SYSTEM,
    val appFontFamily: TypographyFontFamily = TypographyFontFamily.SYSTEM,
    val appScale: Float = 100f,
    val fontWeight: Int = 400,
    val density: TypographyDensity = TypographyDensity.BALANCED,
    val messageFontFamily: TypographyFontFamily = TypographyFontFamily.SYSTEM,
    val messageScale: Float = 100f,
) {
    /**
     * Scales as whole percents, the app's within 85..140 and messages' within 85..160; the weight
     * the nearest of 400, 500 and 700 (the lighter on a tie).
     */
    fun normalized(): TypographySettings = copy(
        appScale = appScale.roundToInt().coerceIn(85, 140).toFloat(),
        messageScale = messageScale.roundToInt().coerceIn(85, 160).toFloat(),
        fontWeight = listOf(400, 500, 700).minBy { abs(it - fontWeight) },
    )
}
