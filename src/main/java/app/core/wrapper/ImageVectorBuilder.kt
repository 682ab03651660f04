package app.core.wrapper

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

/**
 * Compose's ImageVector.Builder under the name the decompiled code uses; only the members it calls.
 * Its constructor takes Kotlin's default mask last: bit 32 leaves the tint colour unset, bit 64 the
 * tint blend mode at SrcIn.
 */
open class ImageVectorBuilder(
    name: String,
    defaultWidth: Float,
    defaultHeight: Float,
    viewportWidth: Float,
    viewportHeight: Float,
    tintColor: Long,
    tintBlendMode: Int,
    autoMirror: Boolean,
    defaults: Int,
) {
    /** the builder this one stands for */
    val builder = ImageVector.Builder(
        name,
        defaultWidth.dp,
        defaultHeight.dp,
        viewportWidth,
        viewportHeight,
        if (defaults and 32 != 0) Color.Unspecified else Color(tintColor.toULong()),
        if (defaults and 64 != 0) BlendMode.SrcIn else blendModeOf(tintBlendMode),
        autoMirror,
    )

    /** build(), as the wrapper ImageVector */
    fun build(): app.core.wrapper.ImageVector = app.core.wrapper.ImageVector(builder.build())

    companion object {
        /**
         * addPath(pathData, pathFillType, fill) with a material icon path's other defaults (name "",
         * full alpha, no stroke, butt caps, bevel joins, miter 1): what materialPath adds.
         */
        @JvmStatic
        fun addPath(builder: ImageVectorBuilder, pathData: List<PathNode>, pathFillType: Int, fill: graphics.SolidBrush?) {
            // Any pathFillType other than 0 gives EvenOdd. A null fill leaves the path unfilled.
            // The arguments after the brush are fill alpha 1, no stroke, stroke alpha 1, stroke
            // width 1, butt cap, bevel join and miter 1.
            builder.builder.addPath(
                pathData,
                if (pathFillType == 0) PathFillType.NonZero else PathFillType.EvenOdd,
                "",
                fill?.brush,
                1f,
                null,
                1f,
                1f,
                StrokeCap.Butt,
                StrokeJoin.Bevel,
                1f,
            )
        }

        /** BlendMode by its value, as Compose numbers them (Clear 0 to Luminosity 28) */
        private val BLEND_MODES = listOf(
            BlendMode.Clear, BlendMode.Src, BlendMode.Dst, BlendMode.SrcOver, BlendMode.DstOver, BlendMode.SrcIn,
            BlendMode.DstIn, BlendMode.SrcOut, BlendMode.DstOut, BlendMode.SrcAtop, BlendMode.DstAtop, BlendMode.Xor,
            BlendMode.Plus, BlendMode.Modulate, BlendMode.Screen, BlendMode.Overlay, BlendMode.Darken, BlendMode.Lighten,
            BlendMode.ColorDodge, BlendMode.ColorBurn, BlendMode.Hardlight, BlendMode.Softlight, BlendMode.Difference,
            BlendMode.Exclusion, BlendMode.Multiply, BlendMode.Hue, BlendMode.Saturation, BlendMode.Color,
            BlendMode.Luminosity,
        )

        // A value outside 0..28 throws IndexOutOfBoundsException. For example, 5 gives SrcIn,
        // which is also what bit 64 picks, so the builder's defaults 96 ignore both tint
        // arguments.
        private fun blendModeOf(value: Int): BlendMode = BLEND_MODES[value]
    }
}
