package androidx.compose.foundation.layout

import Q0.r_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Not part of Compose: Compose's SizeKt under the name the decompiled code uses; only the forms called, sizes in dp. */
object c_2 {
    /** fillMaxSize() */
    @JvmField val c = r_2(Modifier.fillMaxSize())

    /** fillMaxWidth(fraction) */
    @JvmStatic fun d(modifier: Modifier, fraction: Float) = r_2(modifier.fillMaxWidth(fraction))

    /** height(height) */
    @JvmStatic fun f(modifier: Modifier, height: Float) = r_2(modifier.height(height.dp))

    /** size(size) */
    @JvmStatic fun l(modifier: Modifier, size: Float) = r_2(modifier.size(size.dp))

    /** heightIn(min, max); a bit of defaults set (1, 2) leaves that bound unspecified */
    @JvmStatic fun h(modifier: Modifier, min: Float, max: Float, defaults: Int) =
        r_2(modifier.heightIn(if (defaults and 1 != 0) Dp.Unspecified else min.dp, if (defaults and 2 != 0) Dp.Unspecified else max.dp))

    /** size(width, height) */
    @JvmStatic fun m(modifier: Modifier, width: Float, height: Float) = r_2(modifier.size(width.dp, height.dp))

    /** widthIn(min, max) */
    @JvmStatic fun q(modifier: Modifier, min: Float, max: Float) = r_2(modifier.widthIn(min.dp, max.dp))
}
