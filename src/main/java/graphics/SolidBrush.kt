package graphics

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * Compose's SolidColor under the name the decompiled code uses. SolidColor is final, so this one
 * holds the brush it stands for, which the vector builder it is handed paints with.
 */
open class SolidBrush(color: Long) {
    /** the SolidColor this one stands for */
    val brush: Brush = SolidColor(Color(color.toULong()))
}
